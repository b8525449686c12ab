/*
 * Starts a JDK HttpServer on a free local port with three paths: an echo, a 403 and a slow one,
 * and drives ResponseInfo against it. call() installs a callback that records the answer and sends
 * the request. It then polls while idling the Robolectric main looper so the callback posted there
 * can run. The tests check what reached the server by reading it back from the echoed JSON.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** Real HTTP against a local server: answers reach the callback on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ResponseInfoTest {
    private HttpServer server;
    private String base;

    static class Answer {
        boolean done, ok, mainThread;
        int code;
        JsonObject data;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Echoes the raw query, the body text and the Authorization header as JSON with status
            // 0; a missing header shows up as the text null.
            reply(ex, 200, "{\"status\":0,\"query\":\"" + query + "\",\"body\":\"" + body + "\",\"auth\":\"" + auth + "\"}");
        });
        // A 403 with a message lets the test see how failures carry the server's JSON.
        server.createContext("/fail", ex -> reply(ex, 403, "{\"message\":\"denied\"}"));
        server.createContext("/slow", ex -> {
            try {
                // Sleeps longer than the 300 ms timeout that the timeout test sets.
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            reply(ex, 200, "{}");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, int code, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Every answer carries X-Trace so getHeader can be checked with a lower-case name.
        ex.getResponseHeaders().add("X-Trace", "abc");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Answer call(ResponseInfo info, Runnable send) throws InterruptedException {
        Answer a = new Answer();
        info.setCallback((ok, code, i, data) -> {
            a.done = true;
            a.ok = ok;
            a.code = code;
            a.data = data;
            a.mainThread = Looper.myLooper() == Looper.getMainLooper();
        });
        send.run();
        // Waits about five seconds at most, 500 rounds of 10 ms, and each round runs what is
        // queued on the main looper.
        for (int i = 0; i < 500 && !a.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", a.done);
        return a;
    }

    @Test
    public void getSendsQueryAndHeadersAndReadsAnswerHeaders() throws Exception {
        ResponseInfo info = new ResponseInfo(0);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "tok");
        info.setHeaders(headers);
        HashMap<String, String> params = new HashMap<>();
        // The space in "a b" reaches the server as a plus sign.
        params.put("id", "a b");
        Answer a = call(info, () -> info.send(RuntimeEnvironment.getApplication(), base + "/echo", params));
        assertTrue(a.ok);
        assertTrue(a.mainThread);
        assertEquals(200, a.code);
        assertEquals("id=a+b", a.data.getString("query"));
        assertEquals("tok", a.data.getString("auth"));
        assertEquals("abc", info.getHeader("x-trace"));
        // An absent header reads as an empty string.
        assertEquals("", info.getHeader("x-socket"));
    }

    @Test
    public void postSendsFormOrRawBody() throws Exception {
        ResponseInfo info = new ResponseInfo(0);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", "0900");
        // Without a raw body, the parameters are sent as a form body.
        Answer form = call(info, () -> info.sendWithBody(null, base + "/echo", params, null, null, 5000));
        assertEquals("phone=0900", form.data.getString("body"));
        // With a raw body, the parameters move into the query string instead.
        Answer raw = call(info, () -> info.sendWithBody(null, base + "/echo", params, "payload".getBytes(), "text/plain", 5000));
        assertEquals("payload", raw.data.getString("body"));
        assertEquals("phone=0900", raw.data.getString("query"));
    }

    @Test
    public void failuresCarryTheCodeInEc() throws Exception {
        ResponseInfo info = new ResponseInfo(0);
        Answer denied = call(info, () -> info.send(null, base + "/fail", new HashMap<>()));
        assertFalse(denied.ok);
        assertEquals(403, denied.code);
        // The HTTP code is also copied into ec, next to the server's own fields.
        assertEquals(403, denied.data.getInt("ec"));
        assertEquals("denied", denied.data.getString("message"));

        Answer timeout = call(info, () -> info.sendWithBody(null, base + "/slow", new HashMap<>(), null, null, 300));
        assertFalse(timeout.ok);
        // A timeout reports code -1 and ec -1.
        assertEquals(-1, timeout.code);
        assertEquals(-1, timeout.data.getInt("ec"));

        // Stopping the server first makes the request fail to connect, which also gives ec -1.
        server.stop(0);
        Answer down = call(info, () -> info.send(null, base + "/echo", new HashMap<>()));
        assertEquals(-1, down.data.getInt("ec"));
    }
}
