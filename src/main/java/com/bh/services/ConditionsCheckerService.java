/*
 * Exposes one yes-or-no licence check behind an interface.
 */
package com.bh.services;

public interface ConditionsCheckerService {

    boolean isLicenseOK();
}
