// Stand-in for the host's API (see README).
package com.atlassian.upm.api.license.entity;

public interface PluginLicense {
    boolean isValid();
}
