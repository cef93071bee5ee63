// Stand-in for the host's API (see README).
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

import java.util.List;

public interface PageManager {
    List<Page> getPages(Space space, boolean currentOnly);
}
