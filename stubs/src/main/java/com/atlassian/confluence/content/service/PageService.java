// Stand-in for the host's API (see README).
package com.atlassian.confluence.content.service;

import com.atlassian.confluence.pages.Page;

public interface PageService {
    SinglePageLocator getIdPageLocator(long pageId);

    interface SinglePageLocator {
        Page getPage();
    }
}
