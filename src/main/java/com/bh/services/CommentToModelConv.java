/*
 * Turns one host comment into a JSON row, reading the author name from its creator and the title
 * and space key from its container page; a missing creator, page or space throws
 * NullPointerException.
 */
package com.bh.services;

import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.bh.rest.BhtCommentWebModel;

import org.springframework.stereotype.Component;

@Component
public class CommentToModelConv {

    public BhtCommentWebModel convertToModel(Comment comment) {
        Page page = comment.getContainer();
        return new BhtCommentWebModel(comment.getId(), comment.getCreator().getName(), comment.getBodyAsString(),
                comment.getCreationDate(), page.getTitle(), page.getSpace().getKey(), comment.isInlineComment(),
                comment.getStatus());
    }
}
