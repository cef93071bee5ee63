// Stand-in for the host's API (see README).
package com.atlassian.confluence.user;

public interface UserAccessor {
}
