package com.driver.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves a {@link Backend} on 127.0.0.1: {@code POST /lsm/api.action}, {@code POST /lsm/upload.action} and
 * {@code GET /lsm/photo/<path>} (the photo store).
 */
public final class BackendServer {

    /** Starts serving on the port (0: a free one, see {@code getAddress().getPort()}). */
    public static HttpServer start(int port, Backend backend) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/lsm/api.action", ex -> {
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                query.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            reply(ex, backend.api(query));
        });
        server.createContext("/lsm/upload.action", ex -> {
            byte[] file = filePart(read(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"));
            if (file == null) {
                reply(ex, backend.refusal("9999", "未收到文件"));
                return;
            }
            JsonObject image = new JsonObject();
            image.addProperty("url", backend.saveUpload(file));
            reply(ex, backend.answer(image));
        });
        // The app puts a stored path after "photo/" as it is, so an upload's "/<name>.jpg" comes with two slashes.
        server.createContext("/lsm/photo/", ex -> {
            byte[] photo = backend.upload("/" + ex.getRequestURI().getPath().substring("/lsm/photo/".length()).replaceFirst("^/+", ""));
            if (photo == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, photo.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(photo);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    /** {@code <port> <data.json>}; the photos that the data names are in the folder {@code photo} beside it. */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: BackendServer <port> <data.json>");
            System.exit(2);
        }
        String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        Backend backend = new Backend(new com.google.gson.Gson().fromJson(json, JsonObject.class));
        backend.loadPhotos(Paths.get(args[1]).toAbsolutePath().resolveSibling("photo"));
        HttpServer server = start(Integer.parseInt(args[0]), backend);
        backend.log("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/lsm/ (data " + args[1] + ")");
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    /** The content of the multipart part named "file", null if there is none. */
    private static byte[] filePart(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, headersEnd < 0 ? at : headersEnd);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            if (text.substring(at, headersEnd).contains("name=\"file\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            at = next + 2;
        }
        return null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
