/*
 * Stand-in for the app's HTTP backend (stubs/api-server, see shared/DESIGN.md "The backend").
 * A small HTTP/1.1 server on a JDK ServerSocket, listening on 127.0.0.1 only, holding its
 * state in memory (Store) and answering the endpoints that ng.jiji.app.api.URL builds, under
 * /api/v1 and /api/v2, from what it was sent and what it holds. Not the real backend.
 *
 * Start: new ApiServer().start(0) returns the bound port; stop() ends it. Point the app at it with
 * its debug host setting (qa_prefs "host" = "127.0.0.1:PORT", "http" = true). Standalone:
 * java -cp target/test-classes:gson.jar apiserver.ApiServer [port].
 * It writes header names exactly as given (such as "X-Listing-ID"), which com.sun.net.httpserver
 * cannot do: it rewrites every name to "X-listing-id".
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One request as the routes see it: path without the /api/vN prefix, query, body fields. */
    public static class Req {
        public String method;
        /** "v1", "v2" or "" for paths outside the API. */
        public String version;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public JsonObject body = new JsonObject();
        public Map<String, byte[]> files = new LinkedHashMap<>();
        public Map<String, String> cookies = new LinkedHashMap<>();
        public Map<String, String> headers = new LinkedHashMap<>();
        public String host;
        Matcher m;
        Store.Session session;

        public String g(int i) { return m.group(i); }
        public int gi(int i) { return Integer.parseInt(m.group(i)); }
        public long gl(int i) { return Long.parseLong(m.group(i)); }

        /** A query value, else a body value, else def. */
        public String p(String key, String def) {
            String v = query.get(key);
            if (v == null && body.has(key) && !body.get(key).isJsonNull()) {
                JsonElement e = body.get(key);
                v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return v == null ? def : v;
        }

        public int pi(String key, int def) {
            try { return Integer.parseInt(p(key, "").trim()); } catch (Exception e) { return def; }
        }

        public long pl(String key, long def) {
            try { return Long.parseLong(p(key, "").trim()); } catch (Exception e) { return def; }
        }

        /** Absolute URL on this server for a path. */
        public String abs(String path) { return "http://" + host + path; }

        public Integer userId() { return session == null ? null : session.userId; }
    }

    /** A reply: status, JSON or raw bytes, extra headers. */
    public static class Res {
        int status;
        JsonElement json;
        byte[] raw;
        String contentType = "application/json; charset=utf-8";
        List<String[]> headers = new ArrayList<>();

        public Res(int status, JsonElement json) { this.status = status; this.json = json; }

        public static Res raw(byte[] data, String contentType) {
            Res r = new Res(200, null);
            r.raw = data;
            r.contentType = contentType;
            return r;
        }
    }

    /** Thrown by a route to answer an error status with a JSON body. */
    public static class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
            // The app shows "result" (or "message") of an error answer as its text.
            this.body = obj("status", "error", "result", message, "message", message);
        }

        public Fail(int status, JsonObject body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final String version;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String version, String pattern, Handler handler) {
            this.method = method;
            this.version = version;
            this.pattern = Pattern.compile(pattern);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private ServerSocket socket;
    private ExecutorService executor;
    private volatile boolean running;
    /** Every request received, "METHOD /path?query", for tests to read. */
    public final List<String> received = java.util.Collections.synchronizedList(new ArrayList<>());

    public ApiServer() {
        this(new Store());
    }

    public ApiServer(Store store) {
        this.store = store;
        new CatalogRoutes(store).register(this);
        new AccountRoutes(store).register(this);
        new AdvertRoutes(store).register(this);
        new ChatRoutes(store).register(this);
        new ServiceRoutes(store).register(this);
        new AgentRoutes(store).register(this);
    }

    public Store store() {
        return store;
    }

    /** Adds a route. version is "v1", "v2", "" (outside the API) or "*" (either API version). */
    public void on(String method, String version, String pattern, Handler handler) {
        routes.add(new Route(method, version, pattern, handler));
    }

    /** Binds 127.0.0.1:port (0 picks a free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        running = true;
        final ServerSocket listening = socket;
        executor.execute(() -> {
            while (running) {
                try {
                    Socket client = listening.accept();
                    executor.execute(() -> serve(client));
                } catch (IOException e) {
                    if (!running) break;
                }
            }
        });
        return socket.getLocalPort();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public synchronized void stop() {
        running = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) { }
            executor.shutdownNow();
            socket = null;
        }
    }

    /** One request per connection: read it, answer it, close. */
    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] parts = line.split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            Res res = handle(parts[0], parts.length > 1 ? parts[1] : "/", headers, body);
            write(c.getOutputStream(), res);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private Res handle(String method, String target, Map<String, String> headers, byte[] body) {
        Res res;
        Req r = new Req();
        try {
            parse(method, target, headers, body, r);
            received.add(method + " " + target);
            synchronized (store) {
                JsonObject user = store.user(r.userId());
                if (user != null) user.addProperty("last_seen", Store.now());
                res = dispatch(r);
            }
        } catch (Fail f) {
            res = new Res(f.status, f.body);
        } catch (Exception e) {
            e.printStackTrace();
            res = new Res(500, obj("status", "error", "message", String.valueOf(e)));
        }
        if (r.session != null && r.session.isNew) {
            res.headers.add(new String[]{"Set-Cookie", "app=" + r.session.token + "; Path=/"});
            r.session.isNew = false;
        }
        if (r.session != null && r.session.uidChanged) {
            String uid = r.session.userId == null ? "deleted" : String.valueOf(r.session.userId);
            res.headers.add(new String[]{"Set-Cookie", "uid=" + uid + "; Path=/"});
            r.session.uidChanged = false;
        }
        res.headers.add(new String[]{"X-Config", store.configHash()});
        res.headers.add(new String[]{"X-Flags-V2", store.flagsHeader()});
        return res;
    }

    private static void write(OutputStream os, Res res) throws IOException {
        byte[] out = res.raw != null ? res.raw
                : GSON.toJson(res.json == null ? new JsonObject() : res.json).getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(res.status).append(' ').append(reason(res.status)).append("\r\n");
        sb.append("Content-Type: ").append(res.contentType).append("\r\n");
        sb.append("Content-Length: ").append(out.length).append("\r\n");
        sb.append("Connection: close\r\n");
        for (String[] h : res.headers) sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
        sb.append("\r\n");
        os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        os.write(out);
        os.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 402: return "Payment Required";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') bos.write(b);
        if (b < 0 && bos.size() == 0) return null;
        String line = new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            String size;
            while ((size = readLine(in)) != null) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && !size.isEmpty()) { }
                    break;
                }
                copy(in, bos, n);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, bos, Integer.parseInt(headers.get("content-length")));
        }
        return bos.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int got = in.read(buf, 0, Math.min(buf.length, n));
            if (got < 0) break;
            out.write(buf, 0, got);
            n -= got;
        }
    }

    private Res dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!route.version.equals("*") ? !route.version.equals(r.version) : r.version.isEmpty()) continue;
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals("*") && !route.method.equals(r.method)) continue;
            r.m = m;
            Object out = route.handler.handle(r);
            if (out instanceof Res) return (Res) out;
            if (out == null) out = obj("status", "ok");
            return new Res(200, (JsonElement) out);
        }
        throw new Fail(pathKnown ? 405 : 404, "no such endpoint: " + r.method + " " + r.path);
    }

    private void parse(String method, String target, Map<String, String> headers, byte[] data, Req r) {
        r.method = method;
        URI uri = URI.create(target);
        String path = uri.getRawPath();
        if (path.startsWith("/api/v1")) {
            r.version = "v1";
            path = path.substring(7);
        } else if (path.startsWith("/api/v2")) {
            r.version = "v2";
            path = path.substring(7);
        } else {
            r.version = "";
        }
        r.path = decode(path);
        r.headers.putAll(headers);
        r.host = headers.get("host");
        parseForm(uri.getRawQuery(), r.query);
        String cookie = r.headers.get("cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) r.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        String type = r.headers.getOrDefault("content-type", "");
        if (data.length > 0) {
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(data, type.substring(type.indexOf("boundary=") + 9), r);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                Map<String, String> form = new LinkedHashMap<>();
                parseForm(new String(data, StandardCharsets.UTF_8), form);
                for (Map.Entry<String, String> e : form.entrySet()) r.body.add(e.getKey(), fieldValue(e.getValue()));
            } else {
                String text = new String(data, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) r.body = JsonParser.parseString(text).getAsJsonObject();
            }
        }
        r.session = store.session(r.cookies.get("app"), r.cookies.get("uid"));
    }

    /** Form values that hold JSON objects or arrays are read as JSON. */
    private static JsonElement fieldValue(String v) {
        String t = v.trim();
        if (t.startsWith("{") || t.startsWith("[")) {
            try { return JsonParser.parseString(t); } catch (Exception ignored) { }
        }
        return new JsonPrimitive(v);
    }

    private static void parseMultipart(byte[] data, String boundary, Req r) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(start, headEnd);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (name != null) {
                String content = text.substring(headEnd + 4, next);
                if (file != null) {
                    r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    r.body.add(name, fieldValue(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
                }
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static void parseForm(String raw, Map<String, String> out) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Builds a JSON object from key/value pairs; values may be JSON elements, strings, numbers, booleans or null. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    public static JsonElement json(Object v) {
        if (v == null) return com.google.gson.JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object o : (Iterable<?>) v) a.add(json(o));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    public static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("status", "ok");
        return o;
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static void main(String[] args) throws Exception {
        ApiServer s = new ApiServer();
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("api-server listening on 127.0.0.1:" + port);
        // The server's threads are daemons: keep the process alive until it is stopped.
        Thread.currentThread().join();
    }
}
