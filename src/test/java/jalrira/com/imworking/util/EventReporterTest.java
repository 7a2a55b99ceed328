/*
 * Runs a local HttpServer as the report endpoint and checks where EventReporter sends an error
 * logged before sign-in and an exception logged after a token is saved. Each request's path and
 * URL-decoded form body is recorded, and Robolectric's log shadow shows the crash-service lines.
 */
package jalrira.com.imworking.util;

import static jalrira.com.imworking.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jalrira.com.imworking.TestEnv;
import jalrira.com.imworking.domain.UserContext;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    /** What reached the server: route and form body. */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // Binds to the loopback address on the port read from the stub.port system property;
        // without that property Integer.getInteger returns null and unboxing it throws. A backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stub.port")), 0);
        server.createContext("/api/", exchange -> {
            // Handlers run on the server's thread while the test thread polls, which is why the
            // list is copy-on-write. URLDecoder turns '+' back into spaces and %xx escapes back
            // into characters.
            received.add(exchange.getRequestURI().getPath() + " "
                    + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void errorsGoToTheCrashServiceAndForASignedInUserToTheServer() throws Exception {
        EventReporter.reportError("before sign-in");
        UserContext.saveToken("token-1");
        EventReporter.reportException(new IllegalStateException("boom"), "while testing");
        // Two requests are expected, and both come from the exception report. settle lets any late
        // third request arrive before the exact count is checked, so the pre-sign-in error must
        // appear only in the Answers log.
        waitUntil(() -> received.size() == 2);
        TestEnv.settle();
        assertEquals(2, received.size());
        // Volley ends each form field with '&'
        assertTrue(received.toString(), received.contains("/api/report-to-slack text=logType:error@@@while testing&"));
        assertTrue(received.toString(), received.contains("/api/report-to-slack text=logType:exception@@@while testing&"));
        assertTrue(ShadowLog.getLogsForTag("Answers").stream().anyMatch(log -> log.msg.contains("errorMessage=before sign-in")));
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.throwable != null
                && "boom".equals(log.throwable.getMessage())));
    }
}
