/*
 * Holds one comment as a read-only row: the constructor sets every field once and the getters hand
 * them back unchanged, so a JSON writer that reads bean getters turns each instance into one flat
 * object.
 */
package com.bh.rest;

import java.util.Date;

/**
 * One comment as a JSON row. A reply carries the status of its inline root.
 */
public class BhtCommentWebModel {
    private final long id;
    private final String author;
    private final String body;
    /**
     * The Date is kept and returned by reference, so changing it through either end changes this
     * row too.
     */
    private final Date creationDate;
    private final String pageTitle;
    private final String spaceKey;
    private final boolean inline;
    /**
     * Stored as passed; nothing here copies a root's status onto a reply, so that rule rests on
     * whoever builds the row.
     */
    private final String status;

    public BhtCommentWebModel(long id, String author, String body, Date creationDate, String pageTitle,
                              String spaceKey, boolean inline, String status) {
        this.id = id;
        this.author = author;
        this.body = body;
        this.creationDate = creationDate;
        this.pageTitle = pageTitle;
        this.spaceKey = spaceKey;
        this.inline = inline;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getBody() {
        return body;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public boolean isInline() {
        return inline;
    }

    public String getStatus() {
        return status;
    }
}
