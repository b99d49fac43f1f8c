/*
 * Stand-in for two servers that cannot be had here: the social network's API (that
 * io.nivad.iab.Instagram.InstagramAPI calls) and the app's own backend (the *.php endpoints under
 * Application.baseUrl). One small HTTP server on 127.0.0.1 answers both, with real rules, from
 * stubs/data.json (or the file named by the system property "standin.data"). State is kept in
 * memory and read fresh from the data file at every start.
 *   social API: http://127.0.0.1:PORT/        (api/v1/..., files/<name>)
 *   backend:    http://127.0.0.1:PORT/app/    (*.php)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer {

    /** One request: path, merged query + body parameters, the session cookie. */
    static class Req {
        String path;
        Map<String, String> params = new HashMap<>();
        String session;
    }

    /** One answer. */
    static class Res {
        final int code;
        final String type;
        final byte[] body;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Res json(int code, Object json) {
            return new Res(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Res text(int code, String text) {
            return new Res(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SocialApi social;
    private final AppBackend backend;
    private final String base;

    private StandInServer(int port, JSONObject data) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        social = new SocialApi(data.getJSONObject("social"), base);
        backend = new AppBackend(data.getJSONObject("backend"), social);
        // A pool of daemon threads, so concurrent requests are served side by side.
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts on the port (0 = any free port), bound to 127.0.0.1, with the seed data. */
    public static StandInServer start(int port) {
        try {
            File file = new File(System.getProperty("standin.data", "stubs/data.json"));
            return new StandInServer(port, new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException("stand-in server could not start", e);
        }
    }

    public String socialUrl() {
        return base;
    }

    public String backendUrl() {
        return base + "app/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("social API: " + s.socialUrl());
        System.out.println("backend:    " + s.backendUrl());
        Thread.currentThread().join();
    }

    // ---- accessors for tests: copies of the server-side state ----

    /** The backend account (id, username, coin_follow, coin_other, hash, blocked?), or null. */
    public JSONObject backendUser(String id) {
        synchronized (backend) {
            return (JSONObject) copy(backend.users.get(id));
        }
    }

    /** All backend orders (ID, id_user_req, id_user, part, darkhasti, daryafti, status, comments, ...). */
    public JSONArray orders() {
        synchronized (backend) {
            return (JSONArray) copy(new JSONArray(backend.orders));
        }
    }

    /** Whether do_order answered ok for that user and order. */
    public boolean didOrder(String userId, String orderId) {
        synchronized (backend) {
            return backend.doneBy.containsKey(orderId) && backend.doneBy.get(orderId).contains(userId);
        }
    }

    /** Whether the social user followerPk is among the followers of userPk. */
    public boolean follows(String followerPk, String userPk) {
        synchronized (social) {
            List<Long> list = social.followers.get(Long.parseLong(userPk));
            return list != null && list.contains(Long.parseLong(followerPk));
        }
    }

    /** The comments ({pk, username, text}) on that media id, or null for an unknown media. */
    public JSONArray comments(String mediaId) {
        synchronized (social) {
            return (JSONArray) copy(social.comments.get(mediaId));
        }
    }

    /** The like count of that media id (-1 for an unknown media). */
    public int likeCount(String mediaId) {
        synchronized (social) {
            return social.media.containsKey(mediaId) ? social.media.get(mediaId).optInt("likes") + social.likers.get(mediaId).size() : -1;
        }
    }

    // ---- for tests: answers and delays that a test's own call sets ----

    private final Map<String, Res> answers = new ConcurrentHashMap<>();
    private boolean held;

    /**
     * Requests whose path ends with suffix get this answer instead (code -1 drops the connection
     * unanswered); a null body takes the rule back.
     */
    public void answer(String suffix, int code, String body) {
        if (body == null) answers.remove(suffix); else answers.put(suffix, Res.text(code, body));
    }

    /** While held, requests wait before they are served. */
    public synchronized void hold(boolean on) {
        held = on;
        notifyAll();
    }

    private static Object copy(Object json) {
        try {
            return json == null ? null : new JSONTokener(json.toString()).nextValue();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        Res res = null;
        synchronized (this) {
            while (held) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        for (Map.Entry<String, Res> a : answers.entrySet()) {
            if (ex.getRequestURI().getPath().endsWith(a.getKey())) res = a.getValue();
        }
        if (res != null && res.code < 0) {
            ex.close();
            return;
        }
        try {
            Req req = new Req();
            req.path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, req.params);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String c : line.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals("sessionid")) req.session = kv[1];
                    }
                }
            }
            if (res != null) {
                // a test's own answer
            } else if (req.path.startsWith("/files/")) {
                res = file(req.path.substring(7));
            } else if (req.path.startsWith("/app/")) {
                res = backend.handle(req.path.substring(5), req.params);
            } else if (req.path.startsWith("/api/v1/")) {
                res = social.handle(req.path.substring(8), req);
            } else {
                res = Res.text(404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.text(500, "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(res.body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded (also a query string), UTF-8. */
    static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Minimal multipart/form-data: the boundary comes from the Content-Type; each part's name and text. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        // ISO-8859-1 maps every byte to one char, so the text can be cut and turned back into bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = all.split("--" + java.util.regex.Pattern.quote(boundary));
        for (String part : parts) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue; // the preamble and the closing "--"
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (m.find()) {
                into.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** files/<name>: a tiny PNG for .png/.jpg, some bytes (an ftyp box) for .mp4. */
    private static Res file(String name) throws IOException {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return new Res(200, "image/png", png(name.hashCode()));
        }
        if (lower.endsWith(".mp4")) {
            byte[] mp4 = new byte[24 + 1024]; // an "ftyp" box, then a 1 KB "free" box
            System.arraycopy("\0\0\0\30ftypisom\0\0\2\0isommp41\0\0\4\0free".getBytes(StandardCharsets.ISO_8859_1), 0, mp4, 0, 32);
            return new Res(200, "video/mp4", mp4);
        }
        return Res.text(404, "not found");
    }

    /** A valid 4x4 RGB PNG of one colour (each row: filter byte 0, then 4 pixels). */
    static byte[] png(int colour) throws IOException {
        byte[] raw = new byte[4 * 13];
        for (int i = 0; i < raw.length; i++) if (i % 13 > 0) raw[i] = (byte) (colour >> (8 * ((i % 13 - 1) % 3)));
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        z.write(raw);
        z.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 4, 0, 0, 0, 4, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
