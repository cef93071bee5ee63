/*
 * Offers two JSON GET endpoints that pass their query parameters straight to BhtCommentsService.
 * One returns comment models from comma-separated spaces within a date range. The other returns
 * the comment content created by a named user. The resource keeps no state beyond the injected
 * service.
 */
package com.bh.rest;

import com.bh.services.BhtCommentsService;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/bht-comments")
public class BhtCommentsRestResource {
    private final BhtCommentsService bhtCommentsService;


    public BhtCommentsRestResource(BhtCommentsService bhtCommentsService) {
        this.bhtCommentsService = bhtCommentsService;
    }

    @Path("/spaces")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSpaceComments(
            @QueryParam("spaceKeys") String spaceKeys,
            @QueryParam("commentType") String commentType,
            @QueryParam("dateFrom") String dateFrom,
            @QueryParam("dateTo") String dateTo
    ) {
        // The date parameters here are named dateFrom and dateTo, while the page endpoint names
        // them fromDate and toDate.
        return Response.ok(bhtCommentsService.getSpaceComments(spaceKeys, commentType, dateFrom, dateTo)).build();
    }

    @Path("/user")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getUserComments(
            @QueryParam("userName") String userName
    ) {
        return Response.ok(bhtCommentsService.getUserComments(userName)).build();
    }
}
