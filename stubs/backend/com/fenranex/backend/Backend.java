/*
 * Stand-in for the app's backend (hosts sdk.appvendor.example, sub.appvendor.example and xyapp.example).
 * A small HTTPS server on 127.0.0.1:443 (the app's API, images and files; its certificate is in tls.p12, which the
 * app's JVM trusts through -Djavax.net.ssl.trustStore) that also answers plain HTTP on port 80 (the agreement
 * page's host). It loads its state from the data files in stubs/backend/data (each
 * holds top-level lists: games, gpgs, platforms, players...) and computes every
 * answer from the request and that state. Each part of the API lives in its own class and registers its
 * calls under "m/a" (the m= and a= query values of the app's ServerApi URLs) or a page under "path:" and
 * its path; other paths are files (FileApi).
 */
package com.fenranex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** One call of the API; returns a JsonObject (sent as JSON), a String (sent as HTML) or a byte[]. */
    public interface Api {
        Object answer(Call call) throws Exception;
    }

    public static final File DIR = new File("stubs/backend");
    static final Map<String, Api> APIS = new HashMap<String, Api>();
    static final Map<String, String> SESSIONS = new HashMap<String, String>();
    public static JsonObject data;
    private static HttpServer server;
    private static HttpsServer httpsServer;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        AccountApi.register();
        HomeApi.register();
        BrowseApi.register();
        GameApi.register();
        UserApi.register();
        PayApi.register();
        DownloadApi.register();
        // The address the app's hosts resolve to (127.0.0.1 through stubs/hosts).
        InetAddress address = InetAddress.getByName("sdk.appvendor.example");
        server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        httpsServer = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            char[] password = "xyapp-backend".toCharArray();
            keys.load(new FileInputStream(new File(DIR, "tls.p12")), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IOException(e);
        }
        for (HttpServer s : new HttpServer[]{server, httpsServer}) {
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            log("listening on " + s.getAddress());
        }
    }

    /** Loads the data file afresh and forgets every session. */
    public static synchronized void reset() throws IOException {
        data = new JsonObject();
        File[] files = new File(DIR, "data").listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                data.add(e.getKey(), e.getValue());
            }
        }
        SESSIONS.clear();
    }

    static void register(String ma, Api api) {
        APIS.put(ma, api);
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    public static JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object of a data list whose field equals the value, or null. */
    public static JsonObject find(String name, String field, String value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        Call call = null;
        try {
            call = new Call(exchange);
            Api api = APIS.get(call.query.get("m") + "/" + call.query.get("a"));
            if (api == null) {
                // a page or file registered by its path, e.g. "path:/access/core/agreement.html"
                api = APIS.get("path:" + call.path);
            }
            Object answer;
            synchronized (Backend.class) {
                answer = api != null ? api.answer(call) : FileApi.answer(call);
            }
            if (answer == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (answer instanceof JsonObject) {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof String) {
                type = "text/html; charset=utf-8";
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                type = "application/octet-stream";
                body = (byte[]) answer;
                // A file server answers "Range: bytes=from-[to]" with 206, the part and a Content-Range.
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.matches("bytes=\\d+-\\d*")) {
                    String[] r = range.substring(6).split("-", -1);
                    int from = Integer.parseInt(r[0]);
                    int to = r[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(r[1]), body.length - 1);
                    if (from > to) {
                        status = 416;
                        exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                        body = new byte[0];
                    } else {
                        status = 206;
                        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                        body = java.util.Arrays.copyOfRange(body, from, to + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        if (call != null && call.newSession != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + call.newSession + "; Path=/");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A request: its query and form parameters, and the player its session cookie names. */
    public static class Call {
        public final String path;
        public final Map<String, String> query = new HashMap<String, String>();
        public final Map<String, String> form = new HashMap<String, String>();
        final String session;
        String newSession;

        Call(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery(), query);
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), form);
            String found = null;
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("PHPSESSID")) {
                        found = kv[1].replace("\"", "");
                    }
                }
            }
            session = found;
        }

        private static void parse(String raw, Map<String, String> into) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        /** A form parameter, else a query parameter, else "". */
        public String param(String name) {
            String v = form.containsKey(name) ? form.get(name) : query.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The logged-in player of this session, or null. */
        public JsonObject player() {
            String id = session == null ? null : SESSIONS.get(session);
            return id == null ? null : find("players", "id", id);
        }

        public void login(JsonObject player) {
            newSession = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(newSession, player.get("id").getAsString());
        }

        public void logout() {
            SESSIONS.remove(session);
        }
    }

    public static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.addProperty("msg", msg);
        o.addProperty("code", 0);
        return o;
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject o = ok("ok");
        o.add("data", data);
        return o;
    }

    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("msg", msg);
        o.addProperty("code", 1);
        return o;
    }

    /** The answer to a call that needs a player when the session names none. */
    public static JsonObject needLogin() {
        JsonObject o = fail("请先登录");
        o.addProperty("code", 101);
        return o;
    }

    /** One page of a list: page counts from 1. */
    public static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * size; i < all.size() && out.size() < size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** A plain HTML page. */
    public static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }
}
