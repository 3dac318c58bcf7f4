// Stand-in server for the app's backend and the outside services it calls (JDK HttpServer on the loopback address).
// Routes: /api/v2/* (Backend), /graph/*, /instagram/oauth/authorize, /instagram/v1/*, /auth, /updates, /recs/core, /cloudinary/v1_1/*, /fcm/send
// (Social) and GET of every stored file. Tests: start(port), stop(), state().
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static HttpServer server;
    private static ExecutorService executor;
    private static Backend backend;

    /** Starts a server with fresh state on 127.0.0.1:port (stopping any running one) and returns its state. */
    public static synchronized Backend start(int port) throws IOException {
        stop();
        backend = new Backend();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return backend;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public static Backend state() { return backend; }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String contentType = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            Object answer;
            synchronized (backend) {
                answer = route(exchange, path, read(exchange.getRequestBody()));
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                contentType = mediaType(path);
            } else out = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Backend.Fail f) {
            status = f.status;
            out = error(path, f).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = error(path, new Backend.Fail(500, String.valueOf(e))).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static Object route(HttpExchange exchange, String path, byte[] body) {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        boolean get = "GET".equals(exchange.getRequestMethod());
        if (get && backend.files.containsKey(path)) return backend.files.get(path);
        if (path.startsWith("/api/v2/")) {
            JsonObject json = get ? new JsonObject() : json(body);
            for (Map.Entry<String, String> q : query.entrySet()) json.addProperty(q.getKey(), q.getValue());
            return backend.call(path.substring(8), exchange.getRequestHeaders().getFirst("Authorization"), json, base);
        }
        if (path.startsWith("/graph/")) return backend.social.graph(path.substring(7).split("/"), query, base);
        if (path.equals("/instagram/oauth/authorize")) return backend.social.instagramAuthorize();
        if (path.startsWith("/instagram/v1/")) return backend.social.instagram(path.substring(14).split("/"), query, base);
        if (path.startsWith("/cloudinary/v1_1/")) {
            Map<String, Object> fields = new HashMap<>(type.startsWith("multipart/") ? multipart(body, type) : form(new String(body, StandardCharsets.UTF_8)));
            return backend.social.cloudinary(path.substring(17).split("/"), fields, base);
        }
        if (path.equals("/fcm/send")) return backend.social.push(exchange.getRequestHeaders().getFirst("Authorization"), json(body));
        if (path.equals("/auth") || path.equals("/updates") || path.equals("/recs/core"))
            return backend.social.match(path, exchange.getRequestHeaders().getFirst("X-Auth-Token"), get ? new JsonObject() : json(body), base);
        throw new Backend.Fail(404, "Not found: " + path);
    }

    /** The error body each service's client reads. */
    private static JsonObject error(String path, Backend.Fail f) {
        JsonObject e = new JsonObject(), inner = new JsonObject();
        if (path.startsWith("/api/v2/")) {
            e.addProperty("statusCode", f.status);
            e.addProperty("err", f.getMessage());
            e.addProperty("message", f.getMessage());
            return e;
        }
        inner.addProperty(path.startsWith("/instagram/") ? "error_message" : "message", f.getMessage());
        if (path.startsWith("/instagram/")) {
            inner.addProperty("code", f.status);
            e.add("meta", inner);
        } else if (path.startsWith("/graph/") || path.startsWith("/cloudinary/")) {
            if (path.startsWith("/graph/")) inner.addProperty("type", "OAuthException");
            e.add("error", inner);
        } else {
            e.addProperty("status", String.valueOf(f.status));
            e.addProperty("error", f.getMessage());
        }
        return e;
    }

    private static JsonObject json(byte[] body) {
        if (body.length == 0) return new JsonObject();
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Backend.Fail(400, "Malformed JSON");
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) m.put(URLDecoder.decode(pair, "UTF-8"), "");
                else m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new Backend.Fail(400, "Malformed query");
        }
        return m;
    }

    /** Form fields as Strings; a file part as bytes under its name, its file name under name + ".name". */
    private static Map<String, Object> multipart(byte[] body, String type) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) throw new Backend.Fail(400, "No multipart boundary");
        byte[] boundary = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object> parts = new HashMap<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0 && at + boundary.length + 2 <= body.length && body[at + boundary.length] != '-') {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, boundary, headersEnd + 4);
            if (headersEnd < 0 || next < 0) throw new Backend.Fail(400, "Malformed multipart body");
            String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    parts.put(name.group(1), content);
                    parts.put(name.group(1) + ".name", file.group(1));
                } else parts.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String mediaType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg": return "image/jpeg";
            case "png": case "gif": case "bmp": return "image/" + ext;
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }
}
