/*
 * Stand-in for the API server's /common/file_upload, for tests and the start: the JDK's HTTP
 * server on 127.0.0.1 at a free port. It stores the multipart image[i] files of a POST and answers
 * {"file_url": ..., "file_path": ...}, each naming the stored files, comma-separated, in upload order.
 */
package com.zenladex.user.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {
    private static final Pattern IMAGE_PART = Pattern.compile("name=\"image\\[\\d+\\]\"; filename=\"([^\"]*)\"");

    public final List<File> stored = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File folder;

    public UploadServer() throws IOException {
        folder = Files.createTempDirectory("uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give the app as zenladex.server_url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/User/index.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!exchange.getRequestURI().getPath().equals("/User/index.php/common/file_upload") || contentType == null || !contentType.contains("boundary=")) {
            answer(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char, so file bytes survive the round trip.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        StringBuilder urls = new StringBuilder();
        StringBuilder paths = new StringBuilder();
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher matcher = headerEnd < 0 ? null : IMAGE_PART.matcher(part.substring(0, headerEnd));
            if (matcher == null || !matcher.find())
                continue;
            File file = new File(folder, stored.size() + "_" + matcher.group(1));
            byte[] data = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Files.write(file.toPath(), data);
            stored.add(file);
            String sep = urls.length() == 0 ? "" : ",";
            urls.append(sep).append("http://127.0.0.1:").append(server.getAddress().getPort()).append("/uploads/").append(file.getName());
            paths.append(sep).append("uploads/").append(file.getName());
        }
        answer(exchange, 200, "{\"file_url\":\"" + urls + "\",\"file_path\":\"" + paths + "\"}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
