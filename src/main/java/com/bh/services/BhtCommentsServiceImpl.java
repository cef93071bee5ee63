/*
 * Collects Confluence comments for REST callers and turns them into BhtCommentWebModel objects
 * through CommentToModelConv. The space and page queries first keep only pages the current user
 * may view. They then select simple (non-inline) or inline comments by the commentType value, and
 * keep those created strictly between two dates parsed as yyyy-MM-dd. User comments come instead
 * from a CQL search that returns Content. Date parsing uses a per-thread formatter, so concurrent
 * requests do not share one.
 */
package com.bh.services;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.Expansions;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.service.PageService;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.bh.rest.BhtCommentWebModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BhtCommentsServiceImpl implements BhtCommentsService {

    private final PageManager pageManager;
    private final PageService pageService;
    private final SpaceManager spaceManager;
    private final UserAccessor userAccessor;
    private final PermissionManager permissionManager;
    private final CommentToModelConv commentToModelConv;
    private final ContentService contentService;
    private final CQLSearchService cqlSearchService;

    private final Logger LOG = LoggerFactory.getLogger(BhtCommentsServiceImpl.class);
    /**
     * A date such as "2024-05-10" parses to 00:00 of that day in the default time zone. Each
     * thread has its own formatter, since SimpleDateFormat isn't thread-safe.
     */
    ThreadLocal<SimpleDateFormat> simpleDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM dd, yyyy");

    /**
     * Spring supplies all eight collaborators through this constructor; none are created here.
     */
    @Autowired

    public BhtCommentsServiceImpl(PageManager pageManager, PageService pageService,
                                  SpaceManager spaceManager,
                                  UserAccessor userAccessor,
                                  PermissionManager permissionManager,
                                  CommentToModelConv commentToModelConv,
                                  ContentService contentService,
                                  CQLSearchService cqlSearchService) {
        this.pageManager = pageManager;
        this.pageService = pageService;
        this.spaceManager = spaceManager;
        this.userAccessor = userAccessor;
        this.permissionManager = permissionManager;
        this.commentToModelConv = commentToModelConv;
        this.contentService = contentService;
        this.cqlSearchService = cqlSearchService;
    }

    @Override
    public List<BhtCommentWebModel> getSpaceComments(String spaceKeys, String commentType, String dateFrom, String dateTo) {
        // A null or empty key list returns an empty list before any date is parsed, so a malformed
        // date goes unreported in that case.
        if (spaceKeys == null || spaceKeys.isEmpty()) return new ArrayList<>();
        Date dateFromNew = null;
        Date dateToNew = null;

        // A malformed date is rethrown unchecked, so the REST call fails instead of returning a
        // partial list.
        if (dateFrom != null && !dateFrom.isEmpty()) {
            try {
                dateFromNew = simpleDateFormat.get().parse(dateFrom);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        } else {
            // Without dateFrom, the window starts exactly seven days before the current moment,
            // not at midnight. getPageComments instead starts at 00:00 eight days back.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -7);
            dateFromNew = calendar.getTime();
        }
        if(dateTo != null && !dateTo.isEmpty()){
            try {
                dateToNew = simpleDateFormat.get().parse(dateTo);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }else {
            // Without dateTo, the window ends now. A given dateTo parses to 00:00, so comments
            // from that day itself fall outside the range.
            dateToNew = new Date();
        }
        List<Page> allPages = new ArrayList<>();
        // Keys are split on commas as given and are not trimmed, so "A,B" looks up spaces A and B,
        // while "A, B" looks up a key with a leading space.
        String[] spaceKeysArr = spaceKeys.split(",");
        for (String key : spaceKeysArr) {
            List<Page> spacePages = pageManager.getPages(spaceManager.getSpace(key), true);

            for (Page page : spacePages) {
                // Each page is checked against the calling user's VIEW permission, so comments on
                // pages that user cannot view never reach the result.
                if (permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
                    allPages.add(page);
                }
            }
        }
        // commentType is compared case-sensitively with All, Simple and Inline. Any other value,
        // including null, falls through to the empty list at the end.
        if ("All".equals(commentType)) {
            List<Comment> allComments = new ArrayList<>();
            List<Comment> simpleComments = new ArrayList<>();
            List<Comment> inlineComments = new ArrayList<>();
            // In All mode, simple comments come first in the result, followed by each top-level
            // inline comment with its replies directly after it.
            for(Page page: allPages ) {
                for (Comment comment : page.getComments()) {
                    if (!comment.isInlineComment()) {
                        simpleComments.add(comment);
                    }
                }
            }
            for(Page page: allPages ) {
                for (Comment comment : page.getComments()) {
                    // Only top-level inline comments are taken from the page list. Their direct
                    // replies are added through getChildren, right after the parent, and replies
                    // of replies are not added.
                    if (comment.isInlineComment() && comment.getParent() == null) {
                        inlineComments.add(comment);
                        // replies take over the status of their top-level inline comment
                        for (Comment child : comment.getChildren()) {
                            // setStatus changes the child Comment object itself, so convertToModel
                            // later sees the parent's status.
                            child.setStatus(comment.getStatus());
                            inlineComments.add(child);
                        }
                    }
                }
            }
            allComments.addAll(simpleComments);
            allComments.addAll(inlineComments);
            List<BhtCommentWebModel> returnComments = new ArrayList<>();
            for(Comment comment : allComments) {
                // Both bounds are exclusive. With dateFrom D and dateTo E, a comment created at
                // exactly 00:00 on D, or at any time on E, is dropped, because both dates parse to
                // midnight.
                if (comment.getCreationDate().after(dateFromNew) && comment.getCreationDate().before(dateToNew)){
                    returnComments.add(commentToModelConv.convertToModel(comment));
                }
            }
            return returnComments;
        }else if("Simple".equals(commentType)) {
            List<Comment> simpleComments = new ArrayList<>();
            for(Page page: allPages ) {
                for (Comment comment : page.getComments()) {
                    if (!comment.isInlineComment()) {
                        simpleComments.add(comment);
                    }
                }
            }
            List<BhtCommentWebModel> returnComments = new ArrayList<>();
            for(Comment comment : simpleComments) {
                if (comment.getCreationDate().after(dateFromNew) && comment.getCreationDate().before(dateToNew)){
                    returnComments.add(commentToModelConv.convertToModel(comment));
                }
            }
            return returnComments;

        }else if("Inline".equals(commentType)){
            List<Comment> inlineComments = new ArrayList<>();
            // Inline mode matches the All inline pass: each top-level inline comment is followed
            // by its direct replies, which take on the parent's status.
            allPages.forEach(page -> page.getComments().stream().filter(c -> c.isInlineComment() && c.getParent() == null).forEach(comment -> {
                inlineComments.add(comment);
                comment.getChildren().forEach(child -> {
                    child.setStatus(comment.getStatus());
                    inlineComments.add(child);
                });
            } ));
            List<BhtCommentWebModel> returnComments = new ArrayList<>();
            for(Comment comment : inlineComments) {
                if (comment.getCreationDate().after(dateFromNew) && comment.getCreationDate().before(dateToNew)){
                    returnComments.add(commentToModelConv.convertToModel(comment));
                }
            }
            return returnComments;

        }

        return new ArrayList<>();
    }
    /**
     * Keeps every comment from the page for which isInlineComment is true, whatever its parent.
     * There is no date filter and no status copying, and a page the user cannot view gives an
     * empty list.
     */
    public List<Comment> getPageInlineComments(long pageId) {
        Page page = pageService.getIdPageLocator(pageId).getPage();
        if (!permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
            return new ArrayList<>();
        }
        return page.getComments().stream().filter(c -> c.isInlineComment()).collect(Collectors.toList());
    }

    /**
     * There is no default range here. If either date fails to parse, the stack trace is printed
     * and an empty list is returned, because parsing happens before any filtering. The bounds are
     * exclusive, as in getSpaceComments.
     */
    public List<Comment> getCommentsByDates(List<Comment> comments, String dateFrom, String dateTo) {
        List<Comment> commentList = new ArrayList<>();
        try {
            Date fromDate = simpleDateFormat.get().parse(dateFrom);
            Date toDate = simpleDateFormat.get().parse(dateTo);
            comments.stream()
                    .filter(c -> c.getCreationDate().after(fromDate) && c.getCreationDate().before(toDate))
                    .forEach(commentList::add);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return commentList;
    }
    /**
     * Unlike getSpaceComments, this takes inline and simple comments in a single pass, only one
     * kind for "Simple" or "Inline". Reply status is not copied here, and a date that fails to
     * parse raises a RuntimeException.
     */
    public List<BhtCommentWebModel> getPageComments(long pageId, String commentType, String dateFrom, String dateTo) {
        Page page = pageService.getIdPageLocator(pageId).getPage();
        List<BhtCommentWebModel> models = new ArrayList<>();
        // A page the user cannot view returns the empty list before any date is parsed.
        if (!permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
            return models;
        }
        List<Comment> comments = page.getComments();
        try {
            // The default window runs from 00:00 eight days ago to 00:00 tomorrow. With no dates
            // given, today and the eight whole days before it are included, except a comment made
            // at exactly that first midnight.
            Date dateFromDate =  (dateFrom != null && !dateFrom.equals(""))
                    ? simpleDateFormat.get().parse(dateFrom)
                    : Date.from(LocalDate.now().minusDays(8).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
            Date dateToDate = (dateTo != null && !dateTo.equals(""))
                    ? simpleDateFormat.get().parse(dateTo)
                    : Date.from(LocalDate.now().plusDays(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
            // Null comments and comments without a creation date are dropped first, since the date
            // test would otherwise throw a NullPointerException. The two type filters pass
            // everything unless commentType is exactly Simple or Inline, so null or All keeps both
            // kinds.
            comments.stream().filter(Objects::nonNull)
                    .filter(c -> Objects.nonNull(c.getCreationDate()))
                    .filter(c -> !"Simple".equals(commentType) || !c.isInlineComment())
                    .filter(c -> !"Inline".equals(commentType) || c.isInlineComment())
                    .filter(c -> c.getCreationDate().after(dateFromDate) && c.getCreationDate().before(dateToDate))
                    .forEach(c -> models.add(commentToModelConv.convertToModel(c)));
            return models;
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Content> getUserComments(String userName) {
        // quote the user name so it cannot alter the CQL query
        String escapedUserName = userName == null ? null : userName.replace("\\", "\\\\").replace("\"", "\\\"");
        // The search expands body in view format, plus space, container and history, so each
        // returned Content carries its rendered body and those related objects.
        return cqlSearchService.searchContent(String.format("type=comment and creator = \"%s\"",escapedUserName), new Expansion("body", Expansions.of("view")), new Expansion("space"), new Expansion("container"), new Expansion("history")).getResults();
    }

}
