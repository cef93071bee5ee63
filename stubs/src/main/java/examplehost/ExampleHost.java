// Example host: stands in for the host server, which can't run here (see README). It holds the
// spaces, pages and comments of a JSON file, serves the host's API from them, and creates the
// plug-in's classes as atlassian-plugin.xml declares them, served over HTTP on 127.0.0.1.
package examplehost;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.pagination.PageResponse;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.service.PageService;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.upm.api.util.Option;
import com.atlassian.user.User;
import com.bh.rest.BhtCommentsPageResource;
import com.bh.rest.BhtCommentsRestResource;
import com.bh.services.BhtCommentsService;
import com.bh.services.BhtCommentsServiceImpl;
import com.bh.services.CommentToModelConv;
import com.bh.services.ConditionsCheckerServiceImpl;
import com.bh.servlets.ProfileCommentsServlet;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

public class ExampleHost implements PageManager, PageService, SpaceManager, PermissionManager, CQLSearchService,
        ContentService, UserAccessor {
    private static final Pattern CREATOR_QUERY = Pattern.compile("type=comment and creator = \"((?:\\\\.|[^\"\\\\])*)\"");

    private final List<Space> spaces;

    /** Reads spaces with their pages, comments (created as local yyyy-MM-dd'T'HH:mm) and replies. */
    public ExampleHost(String json) throws IOException {
        ObjectMapper mapper = new ObjectMapper().setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm"))
                .setTimeZone(TimeZone.getDefault());
        spaces = List.of(mapper.readValue(json, Space[].class));
        for (Space space : spaces) {
            for (Page page : space.pages) {
                page.space = space;
                for (Comment root : List.copyOf(page.comments)) {
                    root.container = page;
                    for (Comment reply : root.replies) {
                        reply.parent = root;
                        reply.container = page;
                        page.comments.add(reply);
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        new ExampleHost(Files.readString(Path.of(args[0]))).start(Integer.parseInt(args[1])).join();
    }

    public BhtCommentsService service() {
        return new BhtCommentsServiceImpl(this, this, this, this, this, new CommentToModelConv(), this, this);
    }

    /** The licensing stand-in holds no licence, so the check always refuses. */
    public ProfileCommentsServlet servlet() {
        Properties properties = new Properties();
        properties.setProperty("resource.loaders", "class");
        properties.setProperty("resource.loader.class.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        VelocityEngine velocity = new VelocityEngine(properties);
        return new ProfileCommentsServlet(this,
                (name, context, writer) -> velocity.getTemplate(name).merge(new VelocityContext(context), writer),
                new ConditionsCheckerServiceImpl(Option::none));
    }

    /** Serves the REST module and the servlet at the descriptor's paths; port 0 takes a free one. */
    public Server start(int port) throws Exception {
        BhtCommentsService service = service();
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig().register(JacksonFeature.class)
                .register(new BhtCommentsRestResource(service)).register(new BhtCommentsPageResource(service)))),
                "/rest/bht-comments/1.0/*");
        context.addServlet(new ServletHolder(servlet()), "/plugins/servlet/profile-comments");
        // Sign-in stand-in: the user named in the Basic header is signed in; the password isn't checked.
        HandlerWrapper signIn = new HandlerWrapper() {
            @Override
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response)
                    throws IOException, ServletException {
                String header = request.getHeader("Authorization");
                String name = header == null ? null : new String(Base64.getDecoder().decode(header.substring(6))).split(":")[0];
                AuthenticatedUserThreadLocal.set(name == null ? null : () -> name);
                try {
                    super.handle(target, base, request, response);
                } finally {
                    AuthenticatedUserThreadLocal.set(null);
                }
            }
        };
        signIn.setHandler(context);
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(signIn);
        server.start();
        return server;
    }

    private Stream<Page> pages() {
        return spaces.stream().flatMap(space -> space.pages.stream());
    }

    @Override
    public List<Page> getPages(Space space, boolean currentOnly) {
        // The currentOnly flag is ignored and every listed page is returned, whereas the host's
        // PageManager uses it to leave out non-current pages.
        return space == null ? List.of() : space.pages;
    }

    @Override
    public SinglePageLocator getIdPageLocator(long pageId) {
        return () -> pages().filter(page -> page.id == pageId).findFirst().orElse(null);
    }

    @Override
    public Space getSpace(String spaceKey) {
        return spaces.stream().filter(space -> space.key.equals(spaceKey)).findFirst().orElse(null);
    }

    @Override
    public List<Space> getAllSpaces() {
        return spaces;
    }

    @Override
    public boolean hasPermission(User user, Permission permission, Object target) {
        // Grants only for Page targets and ignores which permission is asked for, unlike the
        // host's PermissionManager, which checks the given permission on spaces and other objects
        // too.
        return target instanceof Page page
                && (page.viewers == null || user != null && page.viewers.contains(user.getName()));
    }

    /** Answers the one query the plug-in sends: type=comment and creator = "NAME". */
    @Override
    public PageResponse<Content> searchContent(String cql, Expansion... expansions) {
        Matcher matcher = CREATOR_QUERY.matcher(cql);
        // Any other query leaves creator null, so nothing matches and the result is empty; the
        // expansions are ignored as well, whereas the host's search runs any CQL.
        String creator = matcher.matches() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
        List<Content> results = pages().flatMap(page -> page.comments.stream())
                .filter(comment -> comment.creator.equals(creator))
                .map(comment -> new Content(comment.id, "comment", comment.body, comment.container.space.key,
                        comment.container.title, comment.creator, comment.created))
                .collect(Collectors.toList());
        return () -> results;
    }
}
