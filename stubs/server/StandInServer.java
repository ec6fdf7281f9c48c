// Stand-in for the app's own server (its HTTP API for accounts, areas, hospitals, departments,
// doctors, articles...), which can't be had. Plain JDK com.sun.net.httpserver on 127.0.0.1 and a
// free port; state in memory, seeded from stubs/server/seed.json. Tests and the start command run
// it in-process: StandInServer s = StandInServer.start(); ... s.baseUrl() ... s.stop();
package server;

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

import org.json.JSONObject;

public final class StandInServer {
    /** Answers status "0" = success; others as the app's callbacks and JsonUtils read them. */
    static final String OK = "0", FAIL = "1";

    interface Route {
        Object answer(Req r) throws Exception;
    }

    /** Thrown by a route to answer {"status": status, "msg": msg}. */
    static final class Fail extends RuntimeException {
        final String status;

        Fail(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A route's answer whose keys stand beside "status" and "msg" (not under "data"). */
    static final class Top {
        final JSONObject json;

        Top(JSONObject json) {
            this.json = json;
        }
    }

    /** One request: its path and its form/query parameters. */
    static final class Req {
        final String path;
        final Map<String, String> params = new HashMap<>();
        /** multipart file parts: part name -> bytes */
        final Map<String, byte[]> files = new HashMap<>();

        Req(String path) {
            this.path = path;
        }

        String opt(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        String need(String name) {
            String v = opt(name);
            if (v.isEmpty()) throw new Fail(FAIL, "缺少参数 " + name);
            return v;
        }

        int num(String name, int dflt) {
            try {
                return Integer.parseInt(opt(name));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    final Store store;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();

    private StandInServer(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        AccountRoutes.register(this);
        CatalogRoutes.register(this);
        ArticleRoutes.register(this);
        MessageRoutes.register(this);
        RecommendRoutes.register(this);
        BookingRoutes.register(this);
        FamilyRoutes.register(this);
        RecordRoutes.register(this);
        CardRoutes.register(this);
        ReportRoutes.register(this);
    }

    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer(Store.load());
        s.http.start();
        System.out.println("[stand-in server] listening on " + s.baseUrl());
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last verify code sent to this phone (as typed), or null; a used one is gone. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(Store.phoneKey(phone));
        }
    }

    /** The lock every answer is made under: a test holds it to keep the answers back. */
    public Object lock() {
        return store;
    }

    void route(String path, Route r) {
        routes.put(path, r);
    }

    private void handle(HttpExchange ex) throws IOException {
        Req req = new Req(ex.getRequestURI().getPath());
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), req.params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(type, readAll(ex.getRequestBody()), req);
        }
        Route route = routes.get(req.path);
        int code = 200;
        String reply;
        byte[] raw = null;
        try {
            if (route == null) {
                code = 404;
                reply = reply("404", "no such path: " + req.path, "");
            } else {
                Object data;
                synchronized (store) {
                    data = route.answer(req);
                }
                if (data instanceof byte[]) raw = (byte[]) data;
                reply = reply(OK, "成功", data == null || raw != null ? "" : data);
            }
        } catch (Fail f) {
            // "data" is there on failures too: some callbacks read it before "status".
            reply = reply(f.status, f.getMessage(), "");
        } catch (Exception e) {
            code = 500;
            reply = reply("500", String.valueOf(e), "");
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (raw != null) { // a route answering bytes (a stored file) sends them as they are
            body = raw;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String reply(String status, String msg, Object data) {
        try {
            JSONObject out = new JSONObject().put("status", status).put("msg", msg).put("data", data instanceof Top ? "" : data);
            if (data instanceof Top) for (java.util.Iterator<String> k = ((Top) data).json.keys(); k.hasNext(); ) {
                String key = k.next();
                out.put(key, ((Top) data).json.get(key));
            }
            return out.toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Form fields of a multipart body into params, file parts (those with a filename) into files. */
    private static void parseMultipart(String type, byte[] body, Req req) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte: offsets stay byte offsets
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int next = text.indexOf(boundary, at + boundary.length());
            if (next < 0) break;
            String part = text.substring(at + boundary.length(), next);
            int split = part.indexOf("\r\n\r\n");
            if (split > 0) {
                String head = part.substring(0, split);
                String value = part.substring(split + 4, part.length() - 2); // drops the CRLF before the boundary
                String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    req.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                    req.params.put(name + ".filename", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                }
                else req.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
