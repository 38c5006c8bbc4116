package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Replacement of the app's API server (the real one can't be had): a small HTTP server on this
 * machine, with all its state in memory (Store), serving the paths that InitUrlHelper, Retrofit's
 * FandomService, FileUploader's uploads and the video search call, in the JSON shapes that
 * ParseHelper, the DTO parse methods and FandomService read. Every answer is computed from the
 * request and the state: accounts and sessions, posts, comments, reactions, follows, notes, talk,
 * live chat, schedules, points, images, uploads... Content that only the operators put in (artists,
 * albums and songs, lock-screen comments, notices, banners, native ads, videos, A/B tests, the
 * current app version) is whatever Store.load was given, nothing by default.
 *
 * The app reaches it through the system property "fandom.server" (InitUrlHelper.SERVER_PROPERTY).
 * In tests: FandomServer s = FandomServer.start(0); ... s.url() ... s.stop().
 * Alone: main([port [seed.json]]) prints the URL and serves until killed.
 */
public class FandomServer {

    public interface Route {
        Object run(Req r) throws Exception;
    }

    /** Thrown by Req.me() when the request carries no live session. */
    static class NoSession extends RuntimeException {
    }

    static final Gson GSON = new Gson();

    public final Store store = new Store();
    /** Every request served, as "METHOD /path", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    final File files;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();

    private FandomServer(int port) throws Exception {
        files = Files.createTempDirectory("fandom-server").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Accounts.addTo(this);
        Posts.addTo(this);
        Media.addTo(this);
        Lists.addTo(this);
        Categorization.addTo(this);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on 127.0.0.1 at the port; 0 takes a free one. */
    public static FandomServer start(int port) throws Exception {
        return new FandomServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        FandomServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1)
            s.store.load(new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8));
        System.out.println(s.url());
    }

    void on(String path, Route route) {
        routes.put(path, route);
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path);
            Route route = routes.get(path);
            if (route == null)
                route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
            Object answer = null;
            if (route != null) {
                synchronized (store) {
                    try {
                        answer = route.run(new Req(this, ex));
                    } catch (NoSession e) {
                        answer = o("result", "fail_session", "code", -1);
                    }
                }
            }
            if (answer == null) {
                reply(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                reply(ex, 200, "application/octet-stream", (byte[]) answer);
            } else if (answer instanceof URI) {
                ex.getResponseHeaders().set("Location", answer.toString());
                reply(ex, 302, "text/plain", new byte[0]);
            } else {
                String body = answer instanceof JsonElement ? answer.toString() : GSON.toJson(answer);
                reply(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- helpers for the routes

    /** A JSON object from name/value pairs. */
    static JsonObject o(Object... nameValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i + 1 < nameValues.length; i += 2)
            json.add(String.valueOf(nameValues[i]), GSON.toJsonTree(nameValues[i + 1]));
        return json;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items)
            a.add(e);
        return a;
    }

    /** Now in the server's GMT form, e.g. "2024-05-01 09:30:00.0". */
    static String now() {
        return time("yyyy-MM-dd HH:mm:ss.S", System.currentTimeMillis());
    }

    static String time(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    /**
     * One request: the query and form parameters, the session's user, and an uploaded file.
     */
    static class Req {
        final FandomServer server;
        final String method;
        final String path;
        final String base;
        final Map<String, String> p = new HashMap<>();
        final String sessionID;
        final JsonObject user;
        String body;
        byte[] file;
        String fileName;

        Req(FandomServer server, HttpExchange ex) throws Exception {
            this.server = server;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            base = "http://" + ex.getRequestHeaders().getFirst("Host");
            parse(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; )
                bytes.write(buf, 0, n);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/"))
                multipart(bytes.toByteArray(), type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
            else if (type.startsWith("application/x-www-form-urlencoded"))
                parse(bytes.toString("UTF-8"));
            else
                body = bytes.toString("UTF-8");
            String sid = ex.getRequestHeaders().getFirst("sessionID");
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (sid == null && cookie != null && cookie.contains("JSESSIONID="))
                sid = cookie.substring(cookie.indexOf("JSESSIONID=") + 11).split(";")[0];
            sessionID = sid;
            user = server.store.sessionUser(sid);
        }

        private void parse(String query) throws Exception {
            if (query == null || query.isEmpty())
                return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Keeps the first part that has a file name. */
        private void multipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String mark = "--" + boundary;
            for (int at = text.indexOf(mark); at >= 0 && file == null; at = text.indexOf(mark, at + mark.length())) {
                int head = text.indexOf("\r\n\r\n", at);
                int end = text.indexOf("\r\n" + mark, head);
                if (head < 0 || end < 0)
                    break;
                String headers = text.substring(at, head);
                int fn = headers.indexOf("filename=\"");
                if (fn >= 0) {
                    fileName = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                    file = new byte[end - head - 4];
                    System.arraycopy(body, head + 4, file, 0, file.length);
                }
            }
        }

        String s(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        long l(String name) {
            try {
                return Long.parseLong(s(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String name) {
            return (int) l(name);
        }

        boolean b(String name) {
            return "true".equals(s(name)) || "1".equals(s(name));
        }

        /** The session's user; a request without one is answered "fail_session" (code -1). */
        JsonObject me() {
            if (user == null)
                throw new NoSession();
            return user;
        }

        int myID() {
            return user == null ? 0 : user.get("userIndex").getAsInt();
        }

        /** Keeps the uploaded file and gives its URL. */
        String save() throws Exception {
            String name = server.store.nextID("file") + "_" + (fileName == null ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", ""));
            Files.write(new File(server.files, name).toPath(), file);
            return base + "/files/" + name;
        }
    }
}
