// Stand-in for the host's API (see README).
package com.atlassian.confluence.security;

public enum Permission {
    VIEW
}
