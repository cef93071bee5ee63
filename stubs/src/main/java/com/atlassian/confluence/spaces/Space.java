// Stand-in for the host's API (see README).
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;

import java.util.ArrayList;
import java.util.List;

public class Space {
    public String key, name;
    public List<Page> pages = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
