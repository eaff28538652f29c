/*
 * A minimal HTTP server built on the JDK's com.sun.net.httpserver, bound to a free loopback port
 * and routing every path to handle. handle saves the method, raw query, headers and full UTF-8
 * body into public volatile fields, then chooses a status and reply from the path and adds an
 * X-Reply: yes header before closing the exchange. Only the most recent request is kept, and a
 * later request overwrites the fields of an earlier one. Tests read those fields after their call
 * has returned.
 */
package com.renvozo.http.client;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * An HTTP server on 127.0.0.1 for the tests. It keeps the last request and answers by path:
 * /json a JSON object, /file FILE (honouring "Range: bytes=N-"), /missing 404, else "hello".
 */
public class LocalServer implements HttpHandler {

    /**
     * Byte i holds i cut down to a byte, so the values repeat every 256 (index 256 is 0 again) and
     * any slice can be compared by position.
     */
    public static final byte[] FILE = new byte[1000];

    static {
        for (int i = 0; i < FILE.length; i++) {
            FILE[i] = (byte) i;
        }
    }

    private final HttpServer server;
    /**
     * These fields are written on the server's handler thread and read by the test thread.
     */
    public volatile String method, query, body;
    public volatile Headers headers;

    public LocalServer() throws IOException {
        // Port 0 picks a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        // The port is only known after binding, so it is read from the bound address.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        query = exchange.getRequestURI().getRawQuery();
        headers = exchange.getRequestHeaders();
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream stream = exchange.getRequestBody();
        // Reads the body to end of stream one byte at a time before replying; an empty body gives
        // "".
        for (int b; (b = stream.read()) != -1; ) {
            in.write(b);
        }
        body = in.toString("UTF-8");
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] reply = "hello".getBytes("UTF-8");
        if (path.equals("/json")) {
            reply = "{\"name\":\"plusme\"}".getBytes("UTF-8");
        } else if (path.equals("/missing")) {
            status = 404;
        } else if (path.equals("/file")) {
            String range = headers.getFirst("Range");
            // Every non-digit is stripped, so "bytes=200-" gives 200.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                // For a start of 200, the reply is 206 with "bytes 200-999/1000" and the 800 bytes
                // from index 200.
                status = 206;
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-999/1000");
            }
            reply = Arrays.copyOfRange(FILE, from, FILE.length);
        }
        exchange.getResponseHeaders().add("X-Reply", "yes");
        // The length is the exact byte count of the reply, and a 404 still carries the "hello"
        // body.
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }
}
