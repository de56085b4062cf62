// Stand-in for the portal's remote file storage HTTP server (fileStorage.* settings), which can't
// be had here: stores the posted files in a folder and serves them back.
//   POST /save/<application>/<context>/<name>   the body is the file; answers the JSON string "ok"
//   GET|HEAD /get/<application>/<context>/<name> the file, or 404
//   GET /exists/<application>/<context>/<name>  {"status": 200} or {"status": 404}
package ru.cyneza.stubs.filestorage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import ru.cyneza.stubs.StubServer;

public class FileStorageServer extends StubServer {

    private final File root;

    public FileStorageServer(InetSocketAddress address, File root) throws IOException {
        super(address);
        this.root = root.getCanonicalFile();
        getServer().createContext("/save/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = file(exchange, "/save/");
                if (file == null || !"POST".equals(exchange.getRequestMethod())) {
                    sendJson(exchange, 400, "\"bad request\"");
                    return;
                }
                byte[] body = readBody(exchange);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                sendJson(exchange, 200, "\"ok\"");
            }
        });
        getServer().createContext("/get/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = file(exchange, "/get/");
                if (file == null || !file.isFile()) {
                    send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
                    return;
                }
                send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            }
        });
        getServer().createContext("/exists/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = file(exchange, "/exists/");
                sendJson(exchange, 200, "{\"status\":" + (file != null && file.isFile() ? 200 : 404) + "}");
            }
        });
    }

    /** The stored file the request names, or null when the path is not application/context/name. */
    private File file(HttpExchange exchange, String prefix) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(prefix.length());
        if (path.split("/").length != 3) {
            return null;
        }
        File file = new File(root, path).getCanonicalFile();
        return file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }
}
