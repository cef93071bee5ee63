// Stand-in for the host's API (see README).
package com.atlassian.user;

public interface User {
    String getName();
}
