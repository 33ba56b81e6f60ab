package com.wm.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientTest {

    private HttpServer server;
    private String base;

    private static void send(HttpExchange x, int code, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // For HttpServer, -1 means no body while 0 would start a chunked body.
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0)
            try (OutputStream os = x.getResponseBody()) {
                os.write(b);
            }
        x.close();
    }

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/hello", x -> {
            // Anything but the exact credentials gets a 401 challenge, so the client has to answer
            // it.
            String auth = x.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.equalsIgnoreCase("Basic dXNlcjpwdw==")) {   // user:pw
                x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
                send(x, 401, "");
                return;
            }
            // The cookie is set on every success so the next request can be seen sending it back.
            x.getResponseHeaders().add("Set-Cookie", "s=1; Path=/");
            send(x, 200, "hello " + x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("X-Test")
                + " cookie=" + x.getRequestHeaders().getFirst("Cookie"));
        });
        server.createContext("/echo", x -> {
            byte[] in = x.getRequestBody().readAllBytes();
            send(x, 200, x.getRequestMethod() + " " + new String(in, StandardCharsets.UTF_8).toUpperCase());
        });
        server.createContext("/chunked", x -> {
            x.sendResponseHeaders(200, 0);                 // body sent in chunks
            try (OutputStream os = x.getResponseBody()) {
                for (int i = 0; i < 3000; i++)
                    os.write('0' + i % 10);
            }
        });
        server.createContext("/redir", x -> {
            x.getResponseHeaders().add("Location", "/echo");
            send(x, 302, "");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test(timeout = 20000)
    public void getAndPostWithHeaderCookieAndBasicAuth() throws Exception {
        HttpContext ctx = new HttpContext("user", "pw");
        ctx.setUseCookies(true);
        // This Vector is the store that getCookies reads at the next assertion.
        ctx.setCookies(new Vector());
        ctx.setRequestHeader("X-Test", "42");
        assertEquals("hello GET 42 cookie=null", read(ctx.get(base + "/hello")));
        assertEquals(1, ctx.getCookies().size());
        // The second request carries the cookie set by the first response.
        assertEquals("hello GET 42 cookie=s=1", read(ctx.get(base + "/hello")));
        assertEquals("POST ABC", read(ctx.post(base + "/echo", "abc")));
        // The relative Location is followed with a GET and no body, so the echo shows only the
        // method.
        assertEquals("GET ", read(ctx.get(base + "/redir")));
        String body = read(ctx.get(base + "/chunked"));
        assertEquals(3000, body.length());
        // 3000 digits cycling 0 to 9; the last is 2999 % 10 = 9, so the body ends with "789".
        assertTrue(body.startsWith("0123456789") && body.endsWith("789"));
    }

    @Test(timeout = 20000)
    public void challengeAnsweredByRegisteredHandler() throws Exception {
        // With no handler registered the 401 is reported as NetException with this message code.
        HttpURLConnection c = HttpURLConnection.getHttpURLConnection(new URL(base + "/hello"));
        try {
            c.getInputStream();
            fail();
        } catch (NetException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("[ISC.0064.9314]"));
        }
        BasicAuthHandler h = new BasicAuthHandler("user", "pw");
        HttpAuthManager.addAuthHandler(h);
        try {
            c = HttpURLConnection.getHttpURLConnection(new URL(base + "/hello"));
            assertEquals("hello GET null cookie=null", read(c.getInputStream()));
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        } finally {
            // The handler registry is static, so the handler is removed in finally to keep it out
            // of other tests.
            HttpAuthManager.removeAuthHandler(h);
        }
    }

    @Test(timeout = 20000)
    public void disconnectBeforeAnyResponse() throws Exception {
        HttpURLConnection c = HttpURLConnection.getHttpURLConnection(new URL(base + "/echo"));
        c.setDoOutput(true);
        c.getOutputStream();
        // Disconnecting after opening the output but before any response must not throw or hang;
        // the timeout catches a hang.
        c.disconnect();
    }

    @Test(timeout = 20000)
    public void mostSpecificUrlAuthIsUsed() throws Exception {
        HttpContext ctx = new HttpContext();
        // Both URLs are prefixes of /hello; only the longer one has working credentials, so the
        // most specific match must win.
        ctx.addAuth("other", "x", base + "/");
        ctx.addAuth("user", "pw", base + "/hello");
        assertEquals("hello GET null cookie=null", read(ctx.get(base + "/hello")));
    }

    @Test(timeout = 20000)
    public void chunkedPostIsTerminated() throws Exception {
        HttpURLConnection c = HttpURLConnection.getHttpURLConnection(new URL(base + "/echo"));
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        // The server reads the body to its end, so the request only completes if the terminating
        // chunk is sent.
        c.setRequestProperty("Transfer-Encoding", "chunked");
        c.getOutputStream().write("abc".getBytes(StandardCharsets.US_ASCII));
        assertEquals("POST ABC", read(c.getInputStream()));
        c.disconnect();
    }

    @Test
    public void chunkedBodyEndsOnlyAtClose() throws Exception {
        HttpHeader h = new HttpHeader(1, new URL(base + "/echo"));
        h.setField("Transfer-Encoding", "chunked");
        java.io.ByteArrayOutputStream wire = new java.io.ByteArrayOutputStream();
        HttpOutputStream out = new HttpOutputStream(wire, h);
        out.write("abc".getBytes(StandardCharsets.US_ASCII));
        // A repeated flush with nothing buffered must not write an empty chunk, since a zero-size
        // chunk ends the body; only close writes it.
        out.flush();
        out.flush();
        out.write("de".getBytes(StandardCharsets.US_ASCII));
        out.close();
        String s = wire.toString("US-ASCII");
        // Skips the header block, which ends at the first blank line.
        assertEquals("3; \r\nabc\r\n2; \r\nde\r\n0; \r\n\r\n", s.substring(s.indexOf("\r\n\r\n") + 4));
    }
}
