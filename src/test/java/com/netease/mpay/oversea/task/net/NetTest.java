/*
 * Exercises FetchUrl and NetUtils against real loopback servers instead of mocks. Each test gets a
 * fresh HttpServer that echoes what it receives, and base holds that server's URL. The clock
 * checks instead use a raw ServerSocket that writes one HTTP/1.0 reply, or that never answers at
 * all. NetConsts.GET_NETWORK_TIME_URL and NETWORK_SOCKET_TIMEOUT are static fields shared across
 * the JVM; tests change them and restore them in finally blocks, so nothing else should read them
 * while these tests run.
 */
package com.netease.mpay.oversea.task.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetTest {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes method, query, the X-Test header and the request body; /missing answers 404.
        server.createContext("/", exchange -> {
            // Reply format is "METHOD rawQuery X-Test body", and absent parts print as "null". A
            // POST without a query or header therefore echoes as "POST null null user=u&pw=p%26q".
            String body = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(NetUtils.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("X-Reply", "yes");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // /missing still sends the echoed body with its 404, so the test can check that the
            // content survives an error code.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The URL is built from the port the server actually bound, which is known only after
        // start.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 closes the server at once, so the next test can start cleanly.
        server.stop(0);
    }

    /**
     * Arguments alternate name and value, and either may be null; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ArrayList<NameValuePair> pairs(String... nameValues) {
        ArrayList<NameValuePair> list = new ArrayList<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            list.add(new NameValuePair(nameValues[i], nameValues[i + 1]));
        }
        return list;
    }

    @Test
    public void fetchUrlGetsWithQueryAndHeaderAndPostsForm() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Test", "h1");
        FetchUrl.FetchUrlResponse get = FetchUrl.fetchUrl(FetchUrl.FetchUrlMethod.GET, base + "/api", headers,
                pairs("a", "1", "b", "x y"), null, 2000, 2000);
        assertEquals(200, get.code);
        // The space in "x y" is sent as '+', and the trailing space stands for an empty GET body.
        assertEquals("GET a=1&b=x+y h1 ", new String(get.content, StandardCharsets.UTF_8));
        assertEquals("yes", get.headers.get("X-reply"));

        FetchUrl.FetchUrlResponse post = FetchUrl.fetchUrl(FetchUrl.FetchUrlMethod.POST, base + "/api", null,
                null, pairs("user", "u", "pw", "p&q"), 2000, 2000);
        // With null headers and a null query, only the form body is sent, and '&' inside a value
        // is escaped as %26.
        assertEquals("POST null null user=u&pw=p%26q", new String(post.content, StandardCharsets.UTF_8));

        FetchUrl.FetchUrlResponse missing = FetchUrl.fetchUrl(FetchUrl.FetchUrlMethod.GET, base + "/missing", null,
                null, null, 2000, 2000);
        assertEquals(404, missing.code);
        // A 404 is not thrown as an exception; its code and body come back as an ordinary
        // response.
        assertEquals("GET null null ", new String(missing.content, StandardCharsets.UTF_8));
    }

    private static int failureCode(int method, String url) {
        try {
            FetchUrl.fetchUrl(method, url, null, null, null, 2000, 2000);
            fail("expected a FetchUrlException for " + url);
            // fail always throws, so -1 is never returned.
            return -1;
        } catch (FetchUrl.FetchUrlException e) {
            return e.getCode();
        }
    }

    @Test
    public void fetchUrlFailuresCarryTheirCode() throws Exception {
        int closedPort;
        // The socket is closed before use, so its port is most likely free and a connection to it
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Both a string that is not a URL and a non-HTTP scheme are refused before any connection
        // is tried.
        assertEquals(FetchUrl.FetchUrlException.CODE.INVALID_URL, failureCode(FetchUrl.FetchUrlMethod.GET, "not a url"));
        assertEquals(FetchUrl.FetchUrlException.CODE.INVALID_URL, failureCode(FetchUrl.FetchUrlMethod.GET, "ftp://127.0.0.1/x"));
        assertEquals(FetchUrl.FetchUrlException.CODE.REQUEST_METHOD_NOT_ALLOWED, failureCode(7, base));
        try {
            // A refused connection maps to SERVER_ERROR, with a message prefixed "Server error: ".
            FetchUrl.fetchUrl(FetchUrl.FetchUrlMethod.GET, "http://127.0.0.1:" + closedPort + "/", null, null, null, 2000, 2000);
            fail();
        } catch (FetchUrl.FetchUrlException e) {
            assertEquals(FetchUrl.FetchUrlException.CODE.SERVER_ERROR, e.getCode());
            assertTrue(e.getMsg().startsWith("Server error: "));
        }
    }

    @Test
    public void requestGetBodyGivesTextOrNull() {
        // The é in the value is sent as its UTF-8 bytes C3 A9, and the reply comes back as text.
        assertEquals("GET k=%C3%A9 null ", FetchUrl.requestGetBody(base + "/", pairs("k", "\u00e9")));
        // requestGetBody returns null both on a non-200 code and on an invalid URL, so callers
        // cannot tell the two apart.
        assertNull(FetchUrl.requestGetBody(base + "/missing", null));
        assertNull(FetchUrl.requestGetBody("no url", null));
    }

    @Test
    public void encodeQsSkipsNullPairsAndEncodesUtf8() {
        // A pair with a null value or a null name is dropped, and non-ASCII text is
        // percent-encoded as UTF-8, with '+' for spaces.
        assertEquals("a=1&c=%E4%B8%AD+%E6%96%87", NetUtils.encodeQs(pairs("a", "1", "b", null, null, "x", "c", "\u4e2d \u6587")));
        assertEquals("c=3", NetUtils.encodeQs(pairs("a", null, "c", "3")));
        // An empty list and a null list both give null, never "".
        assertNull(NetUtils.encodeQs(new ArrayList<>()));
        assertNull(NetUtils.encodeQs(null));
    }

    /** Points GET_NETWORK_TIME_URL at a one-shot server whose answer carries the given Date header, or none. */
    private static boolean clockLooksRight(Long serverTime, boolean strict) throws Exception {
        String saved = NetConsts.GET_NETWORK_TIME_URL;
        // The server is bound to loopback with a backlog of 1, and it serves exactly one
        // connection.
        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            String date = "";
            if (serverTime != null) {
                // Builds an HTTP date in GMT; Locale.US keeps the day and month names in English
                // whatever the default locale is.
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                date = "Date: " + format.format(new Date(serverTime)) + "\r\n";
            }
            // Content-Length 0 tells the client not to wait for a body.
            byte[] answer = ("HTTP/1.0 200 OK\r\n" + date + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
            // The accept runs on its own thread because this thread is about to block as the
            // client; a failed write is ignored.
            new Thread(() -> {
                try (Socket socket = raw.accept()) {
                    socket.getOutputStream().write(answer);
                } catch (Exception ignored) {
                }
            }).start();
            NetConsts.GET_NETWORK_TIME_URL = "http://127.0.0.1:" + raw.getLocalPort() + "/version";
            // strict picks isLocalDateCorrectAtRequest, otherwise isLocalDateNearNetworkTime.
            return strict ? NetUtils.isLocalDateCorrectAtRequest() : NetUtils.isLocalDateNearNetworkTime();
        } finally {
            NetConsts.GET_NETWORK_TIME_URL = saved;
        }
    }

    @Test
    public void localDateIsComparedWithTheServerDate() throws Exception {
        long now = System.currentTimeMillis();
        assertTrue(clockLooksRight(now, true));
        // A local clock 3 hours behind the server fails the strict check. The lenient check
        // accepts a local clock 3 hours ahead but rejects one 7 hours ahead, so its tolerance in
        // that direction lies between 3 and 7 hours.
        assertFalse(clockLooksRight(now + 3 * 3600 * 1000L, true));
        assertTrue(clockLooksRight(now - 3 * 3600 * 1000L, false));
        assertFalse(clockLooksRight(now - 7 * 3600 * 1000L, false));
        // Without a Date header the local time stands in, so the clock looks right.
        assertTrue(clockLooksRight(null, true));
        // A server that takes the connection but never answers: the read timeout ends the check.
        String saved = NetConsts.GET_NETWORK_TIME_URL;
        int savedTimeout = NetConsts.NETWORK_SOCKET_TIMEOUT;
        // The system backlog completes the connection even though accept is never called, so the
        // client connects and then waits for a reply that never comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NetConsts.GET_NETWORK_TIME_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/version";
            // A 300 ms read timeout keeps the wait short. The 5 s limit on get makes the test
            // fail, instead of hanging, if the timeout is not applied.
            NetConsts.NETWORK_SOCKET_TIMEOUT = 300;
            FutureTask<Boolean> check = new FutureTask<>(NetUtils::isLocalDateCorrectAtRequest);
            new Thread(check).start();
            // A check that times out must still report the clock as right.
            assertTrue(check.get(5, TimeUnit.SECONDS));
        } finally {
            NetConsts.GET_NETWORK_TIME_URL = saved;
            NetConsts.NETWORK_SOCKET_TIMEOUT = savedTimeout;
        }
    }
}
