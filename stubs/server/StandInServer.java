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

    /** One request: its path and its form/query parameters. */
    static final class Req {
        final String path;
        final Map<String, String> params = new HashMap<>();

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

    void route(String path, Route r) {
        routes.put(path, r);
    }

    private void handle(HttpExchange ex) throws IOException {
        Req req = new Req(ex.getRequestURI().getPath());
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), req.params);
        }
        Route route = routes.get(req.path);
        int code = 200;
        String reply;
        try {
            if (route == null) {
                code = 404;
                reply = reply("404", "no such path: " + req.path, "");
            } else {
                Object data;
                synchronized (store) {
                    data = route.answer(req);
                }
                reply = reply(OK, "成功", data == null ? "" : data);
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
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String reply(String status, String msg, Object data) {
        try {
            return new JSONObject().put("status", status).put("msg", msg).put("data", data).toString();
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

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
