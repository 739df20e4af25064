/*
 * Tests PayMD5's signed form against a fixed expected string. It also tests HttpHelper against a
 * loopback HttpServer that echoes back each request's method, query and body. The request helper
 * turns either listener outcome into one string and waits with Dart.await until it is set.
 */
package com.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenrelio.splashchat.Dart;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    @Test
    public void signedFormIsSortedEncodedAndSigned() throws Exception {
        TreeMap<String, String> params = new TreeMap<>();
        // "b" is put first so the expected text proves sorting; its space and "&" become "+" and
        // "%26" in the form, while the hash covers the raw text.
        params.put("b", "x y&z");
        params.put("a", "1");

        // md5("a=1&b=x y&z")
        assertEquals("a=1&b=x+y%26z&sign=d7e173abc71b8399089e08a791b50131", PayMD5.getPostFormString(params));
    }

    private static String request(int method, String url) {
        AtomicReference<String> result = new AtomicReference<>();
        // The constructor does nothing with the activity, so null is enough.
        HttpHelper helper = new HttpHelper(null);
        helper.setMethod(method);
        helper.createHttpRequest(url, "a=1&b=2", new HttpListener() {
            @Override
            public void onComplete(String responseData) {
                result.set(responseData);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                result.set(errorCode + " " + errorMessage);
            }
        });
        Dart.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void getSendsAQueryPostAFormAndErrorsCarryTheStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The echo is "method query body": a GET gives "GET a=1&b=2 " with a trailing space
            // for the empty body, and a POST has no query, so getQuery returns null.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // Only /fail answers 500, which HttpHelper reports as the status and its reason
            // phrase.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("GET a=1&b=2 ", request(1, base + "/x"));
            assertEquals("POST null a=1&b=2", request(2, base + "/x"));
            assertEquals("500 Internal Server Error", request(2, base + "/fail"));
        } finally {
            server.stop(0);
        }
        // Once the server stops, nothing listens on the port, so the connection fails and the
        // listener gets -1 with the exception text.
        assertTrue(request(2, base + "/x").startsWith("-1 java.net.ConnectException"));
    }
}
