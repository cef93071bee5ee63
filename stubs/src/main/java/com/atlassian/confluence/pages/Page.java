// Stand-in for the host's API (see README).
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.List;

public class Page {
    public long id;
    public String title;
    /** The only user names that may view the page; null for everyone. */
    public List<String> viewers;
    /** Every comment of the page, replies included. */
    public List<Comment> comments = new ArrayList<>();
    public Space space;

    public String getTitle() {
        return title;
    }

    public Space getSpace() {
        return space;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
