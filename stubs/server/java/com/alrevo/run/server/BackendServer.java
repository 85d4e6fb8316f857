// Stand-in for the app's REST backend (see inventory/api.md): one process on this machine, the
// JDK's HTTP server and Gson, keeping what the app posts and answering from what it keeps.
package com.alrevo.run.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Start: {@code java -cp <classes>:gson.jar com.alrevo.run.server.BackendServer <port> [data.json] [state.json]}.
 * data.json holds the read-only content (default stubs/server/data.json when present); state.json,
 * when given, keeps what the app posted across restarts, with uploaded files beside it.
 */
public final class BackendServer implements Closeable {

    /** Answer of a handler that is not wrapped in the envelope. */
    static final class Raw {
        final JsonElement body;
        final byte[] bytes;
        final String type;
        Raw(JsonElement body) { this.body = body; this.bytes = null; this.type = "application/json;charset=UTF-8"; }
        Raw(byte[] bytes, String type) { this.body = null; this.bytes = bytes; this.type = type; }
    }

    /** A refused request: HTTP status plus the envelope's code, tips and msg. */
    static final class Fail extends RuntimeException {
        final int http, code, tips;
        Fail(int http, int code, int tips, String msg) { super(msg); this.http = http; this.code = code; this.tips = tips; }
    }

    /** A success answer that also carries a msg (some screens toast it). */
    static final class Ok {
        final JsonElement data;
        final String msg;
        Ok(JsonElement data, String msg) { this.data = data; this.msg = msg; }
    }

    interface Handler { Object handle(Req r) throws Exception; }

    final Store store;
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> patterns = new LinkedHashMap<>();

    private BackendServer(int port, File data, File state) throws IOException {
        store = new Store(data, state);
        new UserRoutes().register(this);
        new RunRoutes().register(this);
        new MomentRoutes().register(this);
        new TeamRoutes().register(this);
        new MiscRoutes().register(this);
        new FindRoutes().register(this);
        new CompetitionRoutes().register(this);
        new OutsideRoutes().register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        saver.scheduleWithFixedDelay(this::save, 2, 2, TimeUnit.SECONDS);
    }

    private final ScheduledExecutorService saver = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-save");
        t.setDaemon(true);
        return t;
    });

    /** Writes the state file (when one was given) if a request came in since the last write. */
    private void save() {
        synchronized (store) {
            try {
                if (store.dirty) store.save();
                store.dirty = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static BackendServer start(int port) throws IOException {
        File data = new File("stubs/server/data.json");
        return new BackendServer(port, data.isFile() ? data : null, null);
    }

    public static BackendServer start(int port, File data, File state) throws IOException {
        return new BackendServer(port, data, state);
    }

    public int port() { return http.getAddress().getPort(); }

    @Override public void close() {
        http.stop(0);
        saver.shutdown();
        save();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = args.length > 1 ? new File(args[1]) : new File("stubs/server/data.json");
        BackendServer s = start(port, data.isFile() ? data : null, args.length > 2 ? new File(args[2]) : null);
        Runtime.getRuntime().addShutdownHook(new Thread(s::save));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    /** Registers "GET /path"; {x} segments match any one segment. Slashes are collapsed. */
    void on(String method, String path, Handler h) {
        String key = method + " " + norm(path);
        if (key.contains("{")) patterns.put(key, h); else routes.put(key, h);
    }

    static String norm(String p) {
        String n = ("/" + p).replaceAll("/+", "/");
        return n.length() > 1 && n.endsWith("/") ? n.substring(0, n.length() - 1) : n;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        try {
            Req r = parse(ex);
            Handler h = routes.get(r.method + " " + r.path);
            if (h == null) h = match(r);
            if (h == null && r.path.startsWith("/files/")) h = routes.get("GET /files");
            if (h == null) h = store.contentRoute(r.method + " " + r.path);
            if (h == null) throw new Fail(404, 0, 0, "no route " + r.method + " " + r.path);
            if (!open(r.path)) {
                String token = ex.getRequestHeaders().getFirst("Auth-Token");
                r.user = token == null ? null : store.first("users", "token", token);
                if (r.user == null) throw new Fail(401, 1001, 2, token == null ? "请先登录" : "登录已失效，请重新登录");
            }
            synchronized (store) {
                out = h.handle(r);
                store.dirty = true;
            }
            if (out instanceof Ok) out = envelope(1, 0, ((Ok) out).msg, ((Ok) out).data);
            else if (!(out instanceof Raw)) out = envelope(1, 0, "", J.of(out));
        } catch (Fail f) {
            status = f.http;
            out = envelope(f.code, f.tips, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = envelope(0, 0, String.valueOf(e), null);
        }
        byte[] bytes;
        String type = "application/json;charset=UTF-8";
        if (out instanceof Raw && ((Raw) out).bytes != null) {
            bytes = ((Raw) out).bytes;
            type = ((Raw) out).type;
        } else {
            JsonElement body = out instanceof Raw ? ((Raw) out).body : (JsonElement) out;
            bytes = J.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    static JsonObject envelope(int code, int tips, String msg, JsonElement data) {
        return J.o("code", code, "tips", tips, "msg", msg, "message", msg, "desc", msg, "data", data);
    }

    private static boolean open(String path) {
        return path.startsWith("/wm-run-web/open/") || path.startsWith("/files/") || path.equals("/upload")
                || path.endsWith("/getVersion") || path.endsWith("/province/get") || path.endsWith("/findhome/window")
                || path.endsWith("/getWeather") || path.endsWith("/landing/getv2") || path.startsWith("/h5/")
                || path.startsWith("/weixin/") || path.startsWith("/amap/");
    }

    private Handler match(Req r) {
        String[] got = r.path.split("/");
        for (Map.Entry<String, Handler> e : patterns.entrySet()) {
            String[] mp = e.getKey().split(" ", 2);
            String[] want = mp[1].split("/");
            if (!mp[0].equals(r.method) || want.length != got.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < want.length && ok; i++) {
                if (want[i].startsWith("{")) vars.put(want[i].substring(1, want[i].length() - 1), got[i]);
                else ok = want[i].equals(got[i]);
            }
            if (ok) { r.p.putAll(vars); return e.getValue(); }
        }
        return null;
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = norm(ex.getRequestURI().getRawPath());
        r.host = ex.getRequestHeaders().getFirst("Host");
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                r.json = new JsonParser().parse(text);
                if (r.json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else {
                form(text, r.p);
            }
        }
        return r;
    }

    private static void form(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body: file parts go to r.files, text parts to r.p. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) { r.files.put(name, value); r.p.put(name + ".filename", fileName); }
            else if (name != null) r.p.put(name, new String(value, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static byte[] read(File f) throws IOException { return Files.readAllBytes(f.toPath()); }
}
