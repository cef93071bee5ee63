/*
 * Exposes one JSON GET endpoint that passes a page id, a comment type and a date range to
 * BhtCommentsService.getPageComments and returns its list of comment models as the response body.
 */
package com.bh.rest;

import com.bh.services.BhtCommentsService;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/bht-comments-pages")
public class BhtCommentsPageResource {
    private final BhtCommentsService bhtCommentsService;

    public BhtCommentsPageResource(BhtCommentsService bhtCommentsService) {
        this.bhtCommentsService = bhtCommentsService;
    }

    @GET
    @Path("/page")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPageComments(
            @QueryParam("id") long id,
            @QueryParam("commentType") String commentType,
            @QueryParam("fromDate") String fromDate,
            @QueryParam("toDate") String toDate
    ) {
        // An absent id binds as 0, and the service's list is returned with status 200.
        return Response.ok(bhtCommentsService.getPageComments(id, commentType, fromDate, toDate)).build();
    }
}
