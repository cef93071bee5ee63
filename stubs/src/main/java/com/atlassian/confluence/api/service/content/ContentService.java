// Stand-in for the host's API (see README).
package com.atlassian.confluence.api.service.content;

public interface ContentService {
}
