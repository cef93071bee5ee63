// Stand-in for the host's API (see README).
package com.atlassian.confluence.user;

import com.atlassian.user.User;

public interface ConfluenceUser extends User {
}
