// Stand-in (stubs/): a small config server in place of the game's own servers, on the JDK's
// HttpServer. GET serves the files of a folder (with a "bytes=N-" range); POST answers "1" and
// keeps what it got. As an HTTP proxy it takes requests meant for other hosts too.
package com.welvaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigServer {
    private final HttpServer server;
    private final File folder;
    /** Each POST as "path body". */
    public final List<String> received = new CopyOnWriteArrayList<>();

    /** Starts on a free port of this machine. */
    public ConfigServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            received.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = "1".getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path);
            if (!file.isFile()) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                body = Files.readAllBytes(file.toPath());
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=")) {
                    int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
                    body = Arrays.copyOfRange(body, Math.min(start, body.length), body.length);
                    status = 206;
                }
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
