/*
 * Answers the licence check by asking the injected licence manager for the current licence on
 * every call; nothing is cached, so a licence change shows on the next call.
 */
package com.bh.services;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConditionsCheckerServiceImpl implements ConditionsCheckerService {

    private final PluginLicenseManager pluginLicenseManager;

    @Autowired
    public ConditionsCheckerServiceImpl(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    /**
     * True only when the host holds a valid licence for this plug-in.
     */
    @Override
    public boolean isLicenseOK() {
        Option<PluginLicense> license = pluginLicenseManager.getLicense();
        // isDefined is tested first so get is reached only when a licence is present; an absent
        // licence gives false.
        return license.isDefined() && license.get().isValid();
    }
}
