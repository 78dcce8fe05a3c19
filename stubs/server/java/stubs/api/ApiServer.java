// A stand-in for the app's HTTP API server, for local runs and tests.
// This file is the HTTP side: it binds to 127.0.0.1, routes /api?svc=..., /avl_evts and /unit_icon,
// parses query, form and multipart bodies, and writes replies. The calls themselves are in ApiState.
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService pool;
    private final ApiState state;

    private ApiServer(HttpServer http, ExecutorService pool, ApiState state) {
        this.http = http;
        this.pool = pool;
        this.state = state;
    }

    /** Loads the seed and starts serving on 127.0.0.1:port (0 picks a free port; see port()). */
    public static ApiServer start(int port, Path seedFile) throws IOException {
        ApiState state = ApiState.load(seedFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        ApiServer server = new ApiServer(http, pool, state);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A deep copy of the whole state: drivers, units, routes, orders, messages, file paths. */
    public JsonObject state() {
        return state.snapshot();
    }

    /** A deep copy of one stored order (with "sf", "st", and the last "ej" sent), or null. */
    public JsonObject order(long id) {
        return state.order(id);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/data/api-seed.json");
        ApiServer server = start(port, seed);
        String base = "http://127.0.0.1:" + server.port();
        System.out.println("API stand-in listening. api url: " + base + "/  server endpoint: " + base + "/api?svc=%s");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            List<ApiState.Upload> uploads = List.of();
            if (type.startsWith("multipart/")) {
                uploads = parseMultipart(body, boundary(type));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            String sid = q.get("sid");
            try {
                switch (ex.getRequestURI().getPath()) {
                    case "/api" -> {
                        String svc = q.getOrDefault("svc", "");
                        JsonElement params = parseParams(q.get("params"));
                        if (svc.equals("order/get_attachment")) {
                            ApiState.Upload file = state.getAttachment(params, sid);
                            send(ex, file.bytes(), contentType(file.name()));
                        } else {
                            sendJson(ex, state.call(svc, params, sid, uploads));
                        }
                    }
                    case "/avl_evts" -> sendJson(ex, state.call("avl_evts", new JsonObject(), sid, uploads));
                    case "/unit_icon" -> send(ex, state.unitIcon(q.get("id"), q.get("size"), sid), "image/png");
                    default -> throw new ApiState.ApiError(2, "Unknown path " + ex.getRequestURI().getPath());
                }
            } catch (ApiState.ApiError e) {
                sendJson(ex, e.toJson());
            } catch (RuntimeException e) {
                e.printStackTrace();
                sendJson(ex, new ApiState.ApiError(5, "Server error: " + e).toJson());
            }
        } finally {
            ex.close();
        }
    }

    private static JsonElement parseParams(String text) {
        if (text == null || text.isBlank()) return new JsonObject();
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            throw new ApiState.ApiError(4, "params is not valid JSON");
        }
    }

    private static void sendJson(HttpExchange ex, JsonElement reply) throws IOException {
        send(ex, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, byte[] bytes, String contentType) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "pdf" -> "application/pdf";
            case "txt" -> "text/plain; charset=utf-8";
            case "json" -> "application/json";
            default -> "application/octet-stream";
        };
    }

    /** Decodes "a=1&b=2" (query string or form body); a key without "=" maps to "". */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                out.put(key, value); // a malformed %-sequence: keep the raw text
            }
        }
        return out;
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) {
                String b = piece.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new ApiState.ApiError(4, "multipart body without boundary");
    }

    /** Splits a multipart body into parts; each part's name comes from its Content-Disposition filename. */
    private static List<ApiState.Upload> parseMultipart(byte[] body, String boundary) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<ApiState.Upload> parts = new ArrayList<>();
        int pos = indexOf(body, first, 0);
        if (pos < 0) throw new ApiState.ApiError(4, "multipart body without a boundary line");
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = indexOf(body, "\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 1;
            int end = indexOf(body, next, start);
            int split = indexOf(body, headerEnd, start);
            if (start <= 0 || end < 0 || split < 0 || split > end) throw new ApiState.ApiError(4, "malformed multipart body");
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            Matcher m = FILENAME.matcher(headers);
            String name = m.find() && !m.group(1).isEmpty() ? m.group(1) : "file" + (parts.size() + 1);
            parts.add(new ApiState.Upload(name, Arrays.copyOfRange(body, split + headerEnd.length, end)));
            pos = end + next.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
