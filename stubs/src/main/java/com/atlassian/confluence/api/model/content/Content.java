// Stand-in for the host's API (see README).
package com.atlassian.confluence.api.model.content;

import java.util.Date;

public class Content {
    public final long id;
    public final String type, body, space, container, creator;
    public final Date created;

    public Content(long id, String type, String body, String space, String container, String creator, Date created) {
        this.id = id;
        this.type = type;
        this.body = body;
        this.space = space;
        this.container = container;
        this.creator = creator;
        this.created = created;
    }
}
