// Base of the small HTTP servers that stand in for the outside servers the portal calls and that
// can't be had here (file storage, geocoder, remote JSON services, GeoServer, mail server): one
// JDK HTTP server on a local address with the helpers its handlers share.
package ru.cyneza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StubServer {

    private final HttpServer server;

    protected StubServer(InetSocketAddress address) throws IOException {
        server = HttpServer.create(address, 0);
    }

    protected HttpServer getServer() {
        return server;
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The port the server listens on (useful when it was started on port 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    /** The parameters of a query string or of an application/x-www-form-urlencoded body (UTF-8). */
    public static Map<String, String> parseForm(String encoded) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return result;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(decode(name), decode(value));
        }
        return result;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        OutputStream out = exchange.getResponseBody();
        try {
            if (!head) {
                out.write(body);
            }
        } finally {
            out.close();
        }
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
