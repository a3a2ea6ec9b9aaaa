package com.evtanix.plat.android.net.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestProcessorTest {

    /** A 200 answer labelled gzip whose body is not gzip ends in onError, not in silence. */
    @Test
    public void aBodyThatCannotBeReadIsReportedAsAnError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress; backlog
        // 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news", exchange -> {
            byte[] body = "plain text".getBytes(StandardCharsets.UTF_8);
            // The header promises gzip but the ten bytes are plain text, so reading the body must
            // fail even though the status is 200.
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        try {
            new HttpRequestProcessor().execute(
                    new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/news"),
                    recorder(results));
            assertEquals("error", results.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    /**
     * A server that takes the connection (the socket's backlog, never accepted) but never answers
     * ends in onTimeout, not in a hang.
     */
    @Test
    public void aServerThatNeverAnswersIsReportedAsATimeout() throws Exception {
        BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        // Backlog 1 with no accept call: the connect completes in the system's queue but nothing
        // is ever answered, so only the processor's own time limit can end the request, and it
        // must do so within 20 s.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new HttpRequestProcessor().execute(
                    new HttpRequest("http://127.0.0.1:" + server.getLocalPort() + "/news"), recorder(results));
            assertEquals("timeout", results.poll(20, TimeUnit.SECONDS));
        }
    }

    /** A GET parameter value with a space, an ampersand and Chinese text reaches the server whole. */
    @Test
    public void aGetParameterIsSentEncoded() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BlockingQueue<String> queries = new ArrayBlockingQueue<>(4);
        server.createContext("/news", exchange -> {
            // getRawQuery keeps the percent escapes as they were sent, so the check sees the form
            // on the wire, not a decoded one.
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        try {
            HttpRequest request = new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/news");
            // Left unescaped, the space, the ampersand and the equals sign would split this value
            // into several parameters or break the pair.
            request.params.put("q", "a b&c=黄金");
            new HttpRequestProcessor().execute(request, recorder(results));
            assertEquals("success", results.poll(10, TimeUnit.SECONDS));
            // Limit 2 splits only at the first equals sign, the one after the name, and keeps
            // everything after it as the value.
            String[] pair = queries.poll().split("=", 2);
            assertEquals("q", pair[0]);
            assertEquals("a b&c=黄金", URLDecoder.decode(pair[1], "UTF-8"));
        } finally {
            server.stop(0);
        }
    }

    /** Each outcome's listener call, as "success", "error" or "timeout". */
    private static HttpRequestListener recorder(BlockingQueue<String> results) {
        // Each callback maps to one word, and the queue's capacity of 4 bounds how many outcomes
        // one test can record before add throws.
        return new HttpRequestListener() {
            @Override
            public void onSuccess(byte[] data, String requri, String charset) {
                results.add("success");
            }

            @Override
            public void onError(String message, String requri) {
                results.add("error");
            }

            @Override
            public void onTimeout(String message, String requri) {
                results.add("timeout");
            }
        };
    }
}
