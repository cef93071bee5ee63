// Stand-in for the host's API (see README).
package com.atlassian.confluence.pages;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Comment {
    public long id;
    public String creator, body, status;
    public Date created;
    public boolean inline;
    public List<Comment> replies = new ArrayList<>();
    public Comment parent;
    public Page container;

    public long getId() {
        return id;
    }

    public ConfluenceUser getCreator() {
        // Wraps the stored name in a new user on each call, so a null creator gives a user rather
        // than null.
        return () -> creator;
    }

    public String getBodyAsString() {
        return body;
    }

    public Date getCreationDate() {
        return created;
    }

    public boolean isInlineComment() {
        return inline;
    }

    public Comment getParent() {
        return parent;
    }

    public List<Comment> getChildren() {
        return replies;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Page getContainer() {
        return container;
    }
}
