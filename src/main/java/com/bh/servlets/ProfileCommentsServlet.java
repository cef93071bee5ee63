/*
 * Renders the profile comments menu template for GET requests when the license check passes. The
 * template receives the context path, every space from SpaceManager, and the server's scheme, host
 * and port. When the check fails, the method writes nothing, so the response body stays empty.
 */
package com.bh.servlets;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.bh.services.ConditionsCheckerService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProfileCommentsServlet extends HttpServlet {

    private final SpaceManager spaceManager;
    private final TemplateRenderer templateRenderer;

    private final ConditionsCheckerService conditionsCheckerService;


    public ProfileCommentsServlet(SpaceManager spaceManager, TemplateRenderer templateRenderer, ConditionsCheckerService conditionsCheckerService) {
        this.spaceManager = spaceManager;
        this.templateRenderer = templateRenderer;
        this.conditionsCheckerService = conditionsCheckerService;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if(conditionsCheckerService.isLicenseOK()) {
            Map<String, Object> context = new HashMap<>();
            context.put("contextPath", req.getContextPath());
            context.put("spaces", spaceManager.getAllSpaces());
            // This server's URL as the request reached it, without the context path.
            context.put("hostUrlWithoutContext", req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort());
            templateRenderer.render("templates/profile-comments-menu-re.vm", context, resp.getWriter());
        }
    }
}
