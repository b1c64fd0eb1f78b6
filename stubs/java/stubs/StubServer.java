package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the ad server, the profiling endpoint and the analytics events server: one HTTP
 * server on 127.0.0.1 and a free port, run in-process. It answers what the code sends, computed
 * from each request:
 * <ul>
 * <li>POST /HandleRequestV3.php (ad server), form {@code Params=<json>&md5=<md5>}: a wrong md5 gets
 * the text "Invalid MD5.Server MD5:<its md5>"; otherwise the answer goes by the JSON's one key
 * (initialization, getVideo, getInterstitial, clickAd, eventPurchase, startWatchingAd, watchedAd).</li>
 * <li>POST /ProfilingEvent.php and /Event.php, form {@code AppId=<id>&Params=<json>&md5=<md5>}:
 * {"Status":"Accepted"}.</li>
 * <li>GET /media/&lt;file&gt; from stubs/media, with {@code Range: bytes=N-} answered 206.</li>
 * </ul>
 * It prints one line per request and records each for tests to read.
 */
public final class StubServer {
    private static final String AD_PATH = "/HandleRequestV3.php";
    private static final String PROFILING_PATH = "/ProfilingEvent.php";
    private static final String EVENTS_PATH = "/Event.php";
    private static final String MEDIA_PATH = "/media/";
    private static final String ACCEPTED = "{\"Status\":\"Accepted\"}";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Reply UNAVAILABLE = new Reply(503, "Service Unavailable", "text/plain");

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The Range header, or null. */
        public final String range;
        /** The raw body text ("" for none). */
        public final String body;
        /** Ad server POSTs: the JSON's one key (e.g. "getVideo") and its inner object; else null. */
        public final String key;
        public final JSONObject json;
        /**
         * Profiling and events POSTs: every parameter of the Params JSON, name to value, URL-decoded,
         * and "AppId"; else null.
         */
        public final Map<String, String> params;

        Request(String method, String path, String range, String body, String key, JSONObject json,
                Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.range = range;
            this.body = body;
            this.key = key;
            this.json = json;
            this.params = params;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final File mediaDir = new File(System.getProperty("user.dir"), "stubs/media");
    private final List<Request> requests = new ArrayList<Request>();
    private final Set<String> refusedPlacements = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean available = true;
    private volatile int skipVideo = 3;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "StubServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static StubServer start() {
        try {
            StubServer stubServer = new StubServer();
            stubServer.server.start();
            System.out.println("[StubServer] listening on " + stubServer.url(""));
            return stubServer;
        } catch (IOException e) {
            throw new IllegalStateException("StubServer can't start", e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String adServerUrl() {
        return url(AD_PATH);
    }

    public String profilingUrl() {
        return url(PROFILING_PATH);
    }

    public String eventsUrl() {
        return url(EVENTS_PATH);
    }

    /** When false every request is answered 503, as if the server were down. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** getVideo and getInterstitial for this placement answer {"error": 1} (no fill). */
    public void refusePlacement(String placementId) {
        refusedPlacements.add(placementId);
    }

    /** The skipVideo that getVideo answers (3 unless set). */
    public void setSkipVideo(int seconds) {
        skipVideo = seconds;
    }

    /** Every request so far, in arrival order. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** The requests with this key (ad server POSTs) or this path. */
    public List<Request> requests(String keyOrPath) {
        List<Request> result = new ArrayList<Request>();
        for (Request request : requests()) {
            if (keyOrPath.equals(request.key) || keyOrPath.equals(request.path)) {
                result.add(request);
            }
        }
        return result;
    }

    // PRIVATE

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String key = null;
        JSONObject json = null;
        Map<String, String> params = null;
        Reply reply;
        String note = "";

        try {
            if (method.equals("POST") && path.equals(AD_PATH)) {
                // Params is the text between "Params=" and the last "&md5="; its md5 is taken over
                // the URL-decoded text, which is the JSON.
                int md5Index = body.lastIndexOf("&md5=");
                String decoded = URLDecoder.decode(body.substring("Params=".length(), md5Index), "UTF-8");
                JSONObject outer = new JSONObject(decoded);
                key = outer.keys().next();
                json = outer.getJSONObject(key);
                String md5 = md5(decoded);
                JSONObject answer = adReply(key, json);
                if (!available) {
                    reply = UNAVAILABLE;
                } else if (!md5.equals(body.substring(md5Index + "&md5=".length()))) {
                    note = " (md5 mismatch)";
                    reply = new Reply(200, "Invalid MD5.Server MD5:" + md5, "text/plain");
                } else if (answer == null) {
                    reply = new Reply(400, "Unknown request " + key, "text/plain");
                } else {
                    note = " " + answer;
                    reply = new Reply(200, answer.toString(), "application/json");
                }
            } else if (method.equals("POST") && (path.equals(PROFILING_PATH) || path.equals(EVENTS_PATH))) {
                params = eventParams(body);
                reply = available ? new Reply(200, ACCEPTED, "application/json") : UNAVAILABLE;
            } else if (method.equals("GET") && path.startsWith(MEDIA_PATH)) {
                reply = available ? media(exchange, path.substring(MEDIA_PATH.length()), range) : UNAVAILABLE;
            } else {
                reply = available ? new Reply(404, "Not Found", "text/plain") : UNAVAILABLE;
            }
        } catch (Exception e) {
            // A body that is not the expected form (no md5, no JSON, a bad escape) is refused.
            note = " (" + e + ")";
            reply = available ? new Reply(400, "Bad Request", "text/plain") : UNAVAILABLE;
        }

        // Recorded before the answer goes out, so a caller that has its answer finds its request.
        synchronized (requests) {
            requests.add(new Request(method, path, range, body, key, json, params));
        }
        System.out.println("[StubServer] " + method + " " + path
                + (key != null ? " " + key + " " + json : "")
                + (params != null ? " " + params : "")
                + (range != null ? " Range: " + range : "")
                + " -> " + reply.status + note);

        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        // sendResponseHeaders sets Content-Length to the data's length.
        exchange.sendResponseHeaders(reply.status, reply.data.length);
        OutputStream output = exchange.getResponseBody();
        output.write(reply.data);
        output.close();
    }

    /** The answer to an ad server request, or null for an unknown key. */
    private JSONObject adReply(String key, JSONObject data) throws Exception {
        JSONObject reply = new JSONObject();
        if (key.equals("initialization")) {
            reply.put("closeButton", url(MEDIA_PATH + "close.png"));
            reply.put("soundOnButton", url(MEDIA_PATH + "sound_on.png"));
            reply.put("soundOffButton", url(MEDIA_PATH + "sound_off.png"));
        } else if (key.equals("getVideo") || key.equals("getInterstitial")) {
            String placementId = data.optString("placementId");
            if (refusedPlacements.contains(placementId)) {
                // 1 is the ordinal of AdError.ErrorNoFill.
                reply.put("error", 1);
                return reply;
            }
            boolean video = key.equals("getVideo");
            reply.put("adId", (video ? "video-" : "interstitial-") + placementId);
            if (video) {
                reply.put("videoURL", url(MEDIA_PATH + "video.mp4"));
            }
            reply.put("imageURL", url(MEDIA_PATH + "ad.png"));
            reply.put("targetURL", "https://advertiser.example/" + placementId);
            if (video) {
                reply.put("skipVideo", skipVideo);
                reply.put("soundEnable", true);
            }
        } else if (key.equals("clickAd") || key.equals("eventPurchase")
                || key.equals("startWatchingAd") || key.equals("watchedAd")) {
            reply.put("Status", "Accepted");
        } else {
            return null;
        }
        return reply;
    }

    /**
     * Reads "AppId=<id>&Params=<json>&md5=<md5>": every {name: value} of the URL-decoded JSON's
     * groups ("s", "d", "i"), plus AppId.
     */
    private static Map<String, String> eventParams(String body) throws Exception {
        int paramsIndex = body.indexOf("&Params=");
        int md5Index = body.lastIndexOf("&md5=");
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("AppId", URLDecoder.decode(body.substring("AppId=".length(), paramsIndex), "UTF-8"));
        JSONObject json = new JSONObject(URLDecoder.decode(
                body.substring(paramsIndex + "&Params=".length(), md5Index), "UTF-8"));
        for (Iterator<String> groups = json.keys(); groups.hasNext(); ) {
            JSONArray group = json.getJSONArray(groups.next());
            for (int i = 0; i < group.length(); i++) {
                JSONObject entry = group.getJSONObject(i);
                for (Iterator<String> names = entry.keys(); names.hasNext(); ) {
                    String name = names.next();
                    params.put(name, entry.get(name).toString());
                }
            }
        }
        return params;
    }

    /** The file whole (200), or from byte N on for "Range: bytes=N-" (206). */
    private Reply media(HttpExchange exchange, String name, String range) throws IOException {
        File file = new File(mediaDir, name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            return new Reply(404, "Not Found", "text/plain");
        }
        long length = file.length();
        long from = 0;
        boolean partial = range != null && range.matches("bytes=\\d+-");
        if (partial) {
            from = Long.parseLong(range.substring("bytes=".length(), range.length() - 1));
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                return new Reply(416, "Range Not Satisfiable", "text/plain");
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }

        byte[] data = new byte[(int) (length - from)];
        RandomAccessFile input = new RandomAccessFile(file, "r");
        try {
            input.seek(from);
            input.readFully(data);
        } finally {
            input.close();
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        return new Reply(partial ? 206 : 200, data, name.endsWith(".png") ? "image/png" : "video/mp4");
    }

    /** What goes back: status, body and its type. */
    private static final class Reply {
        final int status;
        final byte[] data;
        final String contentType;

        Reply(int status, byte[] data, String contentType) {
            this.status = status;
            this.data = data;
            this.contentType = contentType;
        }

        Reply(int status, String text, String contentType) {
            this(status, text.getBytes(UTF_8), contentType + "; charset=utf-8");
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = input.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
