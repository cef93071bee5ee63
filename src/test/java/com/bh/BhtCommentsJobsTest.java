/*
 * Exercises the plug-in's comment service and HTTP endpoints against the example host, loaded with
 * the fixed data in DATA. Each test gets a fresh host and a server on a free port. Direct service
 * calls see ann through the thread-local set in start, while HTTP calls run on server threads and
 * sign ann in through the Basic header that get sends. The checks cover the comment-type filter,
 * the exclusive date window, viewing rights on page 2, concurrent calls, a user name with a quote
 * and the profile servlet without a licence.
 */
package com.bh;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.bh.rest.BhtCommentWebModel;
import com.bh.services.BhtCommentsService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import examplehost.ExampleHost;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the plug-in, wired and served as the example host in stubs/ does; ann is signed in. */
class BhtCommentsJobsTest {
    /**
     * Space A page 1 holds simple comments 10 and 13 and inline 11 with inline reply 12; page 2
     * may be viewed only by cy; space B page 3 puts 30 and 31 exactly on the window's edges and 32
     * inside it. Only 11 has a status, so a reply showing "open" can only have taken it from its
     * root. Once the text-block and JSON escapes are undone, the creator of 11 reads o"b.
     */
    private static final String DATA = """
            [{"key": "A", "pages": [
               {"id": 1, "comments": [
                 {"id": 10, "creator": "ann", "created": "2024-05-02T10:00"},
                 {"id": 11, "creator": "o\\"b", "created": "2024-05-03T10:00", "inline": true, "status": "open",
                  "replies": [{"id": 12, "creator": "ann", "created": "2024-05-04T10:00", "inline": true}]},
                 {"id": 13, "creator": "ann", "created": "2024-05-05T10:00"}]},
               {"id": 2, "viewers": ["cy"], "comments": [{"id": 20, "creator": "cy", "created": "2024-05-03T10:00", "inline": true}]}]},
             {"key": "B", "pages": [{"id": 3, "comments": [
                 {"id": 30, "creator": "cy", "created": "2024-05-01T00:00"},
                 {"id": 31, "creator": "cy", "created": "2024-05-10T00:00"},
                 {"id": 32, "creator": "cy", "created": "2024-05-06T10:00"}]}]}]
            """;
    private static final String REST = "/rest/bht-comments/1.0/";
    private ExampleHost host;
    private Server server;
    private BhtCommentsService service;

    /** A new host each test, since the service writes the replies' status into the host's comments. */
    @BeforeEach
    void start() throws Exception {
        host = new ExampleHost(DATA);
        server = host.start(0);
        service = host.service();
        // Only the test thread gets this user; threads created later, such as the pool's, start
        // with none.
        AuthenticatedUserThreadLocal.set(() -> "ann");
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    private HttpResponse<String> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(server.getURI().resolve(path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("ann:x".getBytes())).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Parses the body whatever the status code, so an error page fails as a parse or value
     * mismatch.
     */
    private JsonNode rows(String path) throws Exception {
        return new ObjectMapper().readTree(get(path).body());
    }

    private static List<Long> ids(List<BhtCommentWebModel> models) {
        return models.stream().map(BhtCommentWebModel::getId).toList();
    }

    @Test
    void spacesListPageCommentsThenInlineThreadsOfViewablePagesStrictlyBetweenTheDates() throws Exception {
        JsonNode rows = rows(REST + "bht-comments/spaces?spaceKeys=A,B&commentType=All&dateFrom=2024-05-01&dateTo=2024-05-10");
        // findValues gathers every "id" in document order. Simple 10, 13 and 32 come before inline
        // 11 and its reply 12; 20 is dropped because ann may not view page 2, and 30 and 31 are
        // dropped because they fall exactly on 2024-05-01 and 2024-05-10. Index 4 is reply 12,
        // which must carry its root's "open".
        assertEquals("[10, 13, 32, 11, 12]", rows.findValues("id").toString());
        assertEquals("open", rows.get(4).get("status").asText());
    }

    @Test
    void spacesOfOneTypeOnly() {
        assertEquals(List.of(10L, 13L, 32L), ids(service.getSpaceComments("A,B", "Simple", "2024-05-01", "2024-05-10")));
        assertEquals(List.of(11L, 12L), ids(service.getSpaceComments("A,B", "Inline", "2024-05-01", "2024-05-10")));
        // A type other than Simple, Inline or All matches nothing and gives an empty list, not an
        // error.
        assertEquals(List.of(), service.getSpaceComments("A,B", "Other", "2024-05-01", "2024-05-10"));
        // Null space keys give an empty list rather than throwing.
        assertEquals(List.of(), service.getSpaceComments(null, "All", "2024-05-01", "2024-05-10"));
    }

    @Test
    void spacesOfRequestsServedAtTheSameTime() throws Exception {
        Callable<List<BhtCommentWebModel>> request = () -> service.getSpaceComments("A,B", "Simple", "2024-05-01", "2024-05-10");
        ExecutorService pool = Executors.newFixedThreadPool(8);
        // 2000 identical calls over 8 threads must each equal the single-threaded answer. Pool
        // threads have no signed-in user, yet the expected ids still hold because none of them
        // sits on the restricted page 2.
        for (Future<List<BhtCommentWebModel>> result : pool.invokeAll(Collections.nCopies(2000, request))) {
            assertEquals(List.of(10L, 13L, 32L), ids(result.get()));
        }
        pool.shutdown();
    }

    @Test
    void pageCommentsInTheWindowAndNoneOfAPageTheUserMayNotView() throws Exception {
        // With the window from 2024-05-01 to 2024-05-04, 10 (May 2) and 11 (May 3) fall inside,
        // while reply 12 at 2024-05-04T10:00 is past the end date.
        assertEquals("[10, 11]", rows(REST + "bht-comments-pages/page?id=1&fromDate=2024-05-01&toDate=2024-05-04").findValues("id").toString());
        // The signed-in ann is not among page 2's viewers, so the page gives an empty array.
        assertEquals("[]", rows(REST + "bht-comments-pages/page?id=2&fromDate=2024-05-01&toDate=2024-05-10").toString());
    }

    @Test
    void userCommentsOfANameWithAQuote() throws Exception {
        // %22 decodes to a double quote, giving o"b, the creator of 11; the example host's search
        // matches a quote inside the name only when it is escaped with a backslash.
        assertEquals("[11]", rows(REST + "bht-comments/user?userName=o%22b").findValues("id").toString());
    }

    @Test
    void profilePageStaysEmptyWithoutALicence() throws Exception {
        HttpResponse<String> page = get("/plugins/servlet/profile-comments");
        assertEquals(200, page.statusCode());
        // The example host builds the licence check on an empty Option, so the servlet must answer
        // 200 with an empty body, not an error status.
        assertEquals("", page.body());
    }

    @Test
    void pageInlineCommentsOfViewablePagesOnly() {
        // Inline comments of page 1 come back without any date filter: root 11, then its reply 12.
        assertEquals(List.of(11L, 12L), service.getPageInlineComments(1).stream().map(Comment::getId).toList());
        assertEquals(List.of(), service.getPageInlineComments(2));
    }

    @Test
    void commentsStrictlyBetweenDatesAndNoneForABadDate() {
        List<Comment> comments = host.getIdPageLocator(3).getPage().getComments();
        // Page 3's 30 and 31 sit exactly on the bounds and are excluded, leaving 32.
        assertEquals(List.of(32L), service.getCommentsByDates(comments, "2024-05-01", "2024-05-10").stream().map(Comment::getId).toList());
        // An unparseable date gives an empty list instead of an exception.
        assertEquals(List.of(), service.getCommentsByDates(comments, "May", "2024-05-10"));
    }
}
