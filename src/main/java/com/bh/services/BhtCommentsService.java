/*
 * Declares the comment queries the REST resources call: by spaces, by page and by user. It also
 * declares helpers that get a page's inline comments and filter comments by a date range.
 */
package com.bh.services;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.pages.Comment;
import com.bh.rest.BhtCommentWebModel;

import java.util.List;

public interface BhtCommentsService {



    List<BhtCommentWebModel> getSpaceComments(String spaceKeys, String commentType, String dateFrom, String dateTo);
    List<BhtCommentWebModel> getPageComments(long pageId, String commentType, String dateFrom, String dateTo);
    List<Comment> getPageInlineComments(long pageId);
    List<Comment> getCommentsByDates(List<Comment> comments, String dateFrom, String dateTo);
    List<Content> getUserComments(String userName);

}
