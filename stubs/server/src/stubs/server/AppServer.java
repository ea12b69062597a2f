// The app's stand-in server (stubs/server): a small local program that answers the endpoints the
// app's old-generation code calls, from the data files in stubs/server/data, computing each answer
// from the request. JDK only (com.sun.net.httpserver). The app keeps its hosts as written; the JVM
// that runs it gets -Djdk.net.hosts.file=stubs/hosts (all of them -> 127.0.0.1) and
// -Djavax.net.ssl.trustStore=target/stub-certs/truststore.p12 (the certificate made by pom.xml).
//
// Start: AppServer.startOnce() from a test (idempotent), or
//        java -cp target/test-classes stubs.server.AppServer   (after mvn -o -B test-compile)
// Listens on 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP). System properties (defaults):
//   stubs.server.https.port (443), stubs.server.http.port (80), stubs.server.data (stubs/server/data),
//   stubs.server.keystore (target/stub-certs/server.p12), stubs.server.storepass (stubpass),
//   stubs.server.log (target/stub-server/requests.jsonl), stubs.server.cs (default: client-settings variant).
//
// Endpoints (any host of stubs/hosts; the path decides):
//   POST /api/v3/playlist   form tz (required, hours, e.g. 3 or 5.5), query region_code (optional;
//                           default_region otherwise). -> {"valid": next local midnight in tz (epoch s),
//                           "channels": [{id, name_ru, image, url, url_sound, cdn, href, is_foreign,
//                           hasEpg, timezone, region_code}]}: federal channels plus the region's own;
//                           channels with orbits get the orbit nearest to tz (timezone, ?tz= in urls).
//   GET|POST /api/v1/client-settings  params tz (default 3), region_code (optional), from query or
//                           form. -> data/client-settings[-VARIANT].json plus current_time {time (now,
//                           epoch s), timezone}, hashsum (of the channel data and region), regions
//                           [{code, name, channel}], region_code (the asked one if known, else the
//                           region of tz, else default_region) and region {code, name} of it.
//   GET /api/v1/epg         id (required), tz (default 3), curdate=1 (the local day; else from now for
//                           24 h). -> {"data": [{begin, end (epoch s), title, desc}]}; the grid starts at
//                           local midnight of the channel's zone (its orbit nearest to tz).
//   POST /api/v1/rating     form value (1..5), dvid (required), comment, email. -> {"status":"ok"}
//   GET /                   info: data/info.json {CDNStatus, SERVER_NAME} plus SERVER_TIME, CLIENT_IP.
//   GET /V13a...            statistics, monitoring and the counter host (plain http): 200 "OK".
//   GET /hls/ID/index.m3u8 (master: hi 128x96, lo 64x48), /hls/ID/{hi,lo}/live.m3u8 (live window of
//                           2-s segments following the clock), /hls/ID/{hi,lo}/SEQ.ts (MPEG-TS, H.264).
//   GET /img/ID.png         channel logo.
//   GET /ads/vast.xml?slot= VAST 3 with a 6-s ad: /ads/ad.m3u8 (+ /ads/N.ts), /ads/ad.ts; /ads/track,
//                           /ads/click answer 200 (and are recorded).
//   GET /ads/vmap.xml?slot= VMAP with one pre-roll break whose ad tag is /ads/vast.xml?slot= (AdFox video).
//   GET /tv1/...            the player library's chain (config, orbits, streams, EPG, restrictions): Tv1PlayerRoutes.
//   /lenta/..., POST /events  the series mini app's API, streams and analytics intake: KinolentaRoutes.
//   GET /__requests         every request received so far (not the /__ ones) as a JSON array; filters
//                           host=, path= (prefix); clear=1 or DELETE empties the list.
//   GET /__variant?cs=NAME  client settings from data/client-settings-NAME.json ("default": the plain file).
// As a CDN does, a GET with Range: bytes=A-B (or A-) gets that part of a 200 reply (206, Content-Range),
// and a playlist asked for with Accept-Encoding: gzip comes gzipped (Content-Encoding: gzip).
// Every request (method, scheme, host, path, query, form, headers, body, status) is kept in memory
// (AppServer.requests()) and appended as one JSON line to the log file.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {
    private static AppServer running;
    private static volatile String csVariant = System.getProperty("stubs.server.cs", "default");

    private static final String STREAM = "https://stream.playlist.example", CDN = "https://cdn.playlist.example";
    private static final Pattern MASTER = Pattern.compile("/hls/([^/]+)/index\\.m3u8");
    private static final Pattern MEDIA = Pattern.compile("/hls/([^/]+)/(hi|lo)/live\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile("/hls/([^/]+)/(hi|lo)/(-?\\d+)\\.ts");
    private static final Pattern AD_SEGMENT = Pattern.compile("/ads/(\\d+)\\.ts");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern LOGO = Pattern.compile("/img/([^/]+)\\.png");
    private static final int AD_COLOR = 0xF9A825, AD_SEGMENTS = 3;

    private final Path data = Paths.get(System.getProperty("stubs.server.data", "stubs/server/data"));
    private final Path log = Paths.get(System.getProperty("stubs.server.log", "target/stub-server/requests.jsonl"));
    private final List<Map<String, Object>> requests = new ArrayList<>();
    private final Map<String, Integer> bandwidth = new ConcurrentHashMap<>();

    private AppServer() { }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized AppServer startOnce() {
        if (running != null) return running;
        AppServer s = new AppServer();
        try {
            s.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
        running = s;
        return s;
    }

    /** A copy of the requests recorded so far, oldest first. */
    public static List<Map<String, Object>> requests() {
        AppServer s = running;
        if (s == null) return new ArrayList<>();
        synchronized (s.requests) {
            return new ArrayList<>(s.requests);
        }
    }

    public static void clearRequests() {
        AppServer s = running;
        if (s == null) return;
        synchronized (s.requests) {
            s.requests.clear();
        }
    }

    /** Which client-settings file is served: "default" or NAME of data/client-settings-NAME.json. */
    public static void setClientSettingsVariant(String variant) {
        csVariant = variant == null ? "default" : variant;
    }

    public static void main(String[] args) throws InterruptedException {
        startOnce();
        System.out.println("stand-in server: https 127.0.0.1:" + System.getProperty("stubs.server.https.port", "443")
                + ", http 127.0.0.1:" + System.getProperty("stubs.server.http.port", "80") + ", data " + running.data.toAbsolutePath()
                + ", log " + running.log.toAbsolutePath());
        Thread.currentThread().join();
    }

    private void start() throws Exception {
        Path ks = Paths.get(System.getProperty("stubs.server.keystore", "target/stub-certs/server.p12"));
        char[] pass = System.getProperty("stubs.server.storepass", "stubpass").toCharArray();
        if (!Files.exists(ks)) throw new IOException(ks.toAbsolutePath() + " is missing: run mvn -o -B test-compile (keytool step)");
        if (!Files.isDirectory(data)) throw new IOException("data directory " + data.toAbsolutePath() + " is missing");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        if (log.getParent() != null) Files.createDirectories(log.getParent());

        HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("stubs.server.address", "127.0.0.1"), Integer.getInteger("stubs.server.https.port", 443)), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.server.address", "127.0.0.1"), Integer.getInteger("stubs.server.http.port", 80)), 64);
        for (HttpServer server : new HttpServer[]{https, http}) {
            String scheme = server == https ? "https" : "http";
            server.createContext("/", ex -> handle(ex, scheme));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server-" + scheme);
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    // ---- request handling and recording ----

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Req {
        String method, scheme, host, path, remote, rawQuery;
        Map<String, String> query, form, params = new LinkedHashMap<>(), headers = new LinkedHashMap<>();
    }

    private void handle(HttpExchange ex, String scheme) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Req q = new Req();
            q.method = ex.getRequestMethod();
            q.scheme = scheme;
            q.path = ex.getRequestURI().getPath();
            q.remote = ex.getRemoteAddress().getAddress().getHostAddress();
            ex.getRequestHeaders().forEach((k, v) -> q.headers.put(k.toLowerCase(), String.join(", ", v)));
            String host = q.headers.getOrDefault("host", "");
            q.host = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
            q.rawQuery = ex.getRequestURI().getRawQuery();
            q.query = decodeForm(q.rawQuery);
            boolean isForm = q.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded");
            q.form = isForm ? decodeForm(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            q.params.putAll(q.query);
            q.params.putAll(q.form);
            Reply r;
            try {
                r = route(q);
            } catch (Exception e) {
                r = error(500, e.toString());
            }
            if (!q.path.startsWith("/__")) record(q, isForm ? null : body, r.status);
            ex.getResponseHeaders().set("Content-Type", r.type);
            int status = r.status;
            byte[] out = r.body;
            Matcher range = RANGE.matcher(q.headers.getOrDefault("range", ""));
            if (status == 200 && range.matches() && Long.parseLong(range.group(1)) < out.length) {
                int from = Integer.parseInt(range.group(1));
                int to = range.group(2).isEmpty() ? out.length - 1 : (int) Math.min(Long.parseLong(range.group(2)), out.length - 1);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
                status = 206;
                out = java.util.Arrays.copyOfRange(out, from, to + 1);
            }
            if (r.type.equals("application/vnd.apple.mpegurl") && q.headers.getOrDefault("accept-encoding", "").contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(out);
                }
                out = zipped.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            boolean noBody = out.length == 0 || q.method.equals("HEAD");
            ex.sendResponseHeaders(status, noBody ? -1 : out.length);
            if (!noBody) ex.getResponseBody().write(out);
        } catch (IOException e) {
            // the client went away; nothing to answer
        } finally {
            ex.close();
        }
    }

    private void record(Req q, byte[] body, int status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", System.currentTimeMillis());
        m.put("scheme", q.scheme);
        m.put("method", q.method);
        m.put("host", q.host);
        m.put("path", q.path);
        m.put("query", q.rawQuery == null ? "" : q.rawQuery);
        m.put("params", q.query);
        m.put("form", q.form);
        m.put("headers", q.headers);
        if (body != null && body.length > 0) {
            String b = new String(body, StandardCharsets.UTF_8);
            m.put("body", b.length() > 4096 ? b.substring(0, 4096) : b);
        }
        m.put("status", status);
        synchronized (requests) {
            requests.add(m);
            try {
                Files.write(log, (Json.write(m) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                System.err.println("stand-in server: cannot write " + log + ": " + e);
            }
        }
    }

    private Reply route(Req q) throws Exception {
        String p = q.path;
        Matcher m;
        switch (p) {
            case "/api/v3/playlist":
                return q.method.equals("POST") ? playlist(q) : error(405, "POST only");
            case "/api/v1/client-settings":
                return clientSettings(q);
            case "/api/v1/epg":
                return epg(q);
            case "/api/v1/rating":
                return q.method.equals("POST") ? rating(q) : error(405, "POST only");
            case "/":
                return info(q);
            case "/__requests":
                return recorded(q);
            case "/__variant":
                if (q.params.containsKey("cs")) setClientSettingsVariant(q.params.get("cs"));
                return json(200, Map.of("cs", csVariant));
            case "/ads/vast.xml":
            case "/ads/vmap.xml":
                String slot = q.params.getOrDefault("slot", "preroll").replaceAll("[^A-Za-z0-9_-]", "");
                String vast = read(p.substring("/ads/".length())).replace("{{base}}", "https://" + (q.host.isEmpty() ? "ads.playlist.example" : q.host))
                        .replace("{{slot}}", slot);
                return new Reply(200, "application/xml; charset=utf-8", vast.getBytes(StandardCharsets.UTF_8));
            case "/ads/ad.m3u8":
                return m3u8(Media.vod(AD_SEGMENTS));
            case "/ads/ad.ts":
                return new Reply(200, "video/mp2t", Media.segment(AD_COLOR, 8, 6, 0, AD_SEGMENTS));
            case "/ads/track":
            case "/ads/click":
                return new Reply(200, "text/plain", new byte[0]);
            default:
        }
        if (p.startsWith("/V13a")) return new Reply(200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
        if ((m = AD_SEGMENT.matcher(p)).matches()) {
            int k = Integer.parseInt(m.group(1));
            return k < AD_SEGMENTS ? new Reply(200, "video/mp2t", Media.segment(AD_COLOR, 8, 6, k, 1)) : error(404, "no such segment");
        }
        if ((m = LOGO.matcher(p)).matches()) {
            Map<String, Object> ch = channel(m.group(1));
            return ch == null ? error(404, "unknown channel") : new Reply(200, "image/png", Media.png(color(ch), 64));
        }
        if ((m = MASTER.matcher(p)).matches()) {
            if (channel(m.group(1)) == null) return error(404, "unknown channel");
            return m3u8(Media.master(bandwidth(true), bandwidth(false), q.rawQuery));
        }
        if ((m = MEDIA.matcher(p)).matches()) {
            Map<String, Object> ch = channel(m.group(1));
            return ch == null ? error(404, "unknown channel") : m3u8(Media.live(Media.liveSequence(), Boolean.TRUE.equals(ch.get("scte"))));
        }
        if ((m = SEGMENT.matcher(p)).matches()) {
            Map<String, Object> ch = channel(m.group(1));
            long seq = Long.parseLong(m.group(3));
            if (ch == null) return error(404, "unknown channel");
            if (seq > Media.liveSequence() + 1) return error(404, "segment not yet made");
            boolean hi = m.group(2).equals("hi");
            return new Reply(200, "video/mp2t", Media.segment(color(ch), hi ? 8 : 4, hi ? 6 : 3, seq, 1));
        }
        for (Routes area : AREAS) {
            Reply r = area.route(this, q);
            if (r != null) return r;
        }
        return error(404, "no such endpoint: " + p);
    }

    /** The endpoints of one area of the app, in a file of their own: a reply, or null when the path is not theirs. */
    interface Routes {
        Reply route(AppServer server, Req q) throws Exception;
    }

    /** Each area's endpoints, asked in this order after the ones above. */
    private static final Routes[] AREAS = {
            new IptvRoutes(),
            new AdsLibRoutes(),
            new DataRoutes(),
            new ScreensRoutes(),
            new Tv1PlayerRoutes(),
            new KinolentaRoutes(),
    };

    // ---- endpoints ----

    private Reply playlist(Req q) throws IOException {
        Double tz = number(q.form.containsKey("tz") ? q.form.get("tz") : q.query.get("tz"));
        if (tz == null) return error(400, "form field tz (hours) is required");
        Map<String, Object> d = Json.obj(Json.parse(read("channels.json")));
        int region;
        if (q.query.containsKey("region_code")) {
            Double r = number(q.query.get("region_code"));
            if (r == null) return error(400, "bad region_code");
            region = r.intValue();
        } else {
            region = ((Number) d.get("default_region")).intValue();
        }
        List<Object> channels = new ArrayList<>();
        for (Object o : Json.arr(d.get("channels"))) {
            Map<String, Object> ch = Json.obj(o);
            List<Object> regions = ch.containsKey("regions") ? Json.arr(ch.get("regions")) : null;
            if (regions != null && regions.stream().noneMatch(x -> ((Number) x).intValue() == region)) continue;
            String id = (String) ch.get("id");
            int zone = zone(ch, tz);
            String tzq = ch.containsKey("orbits") ? "?tz=" + zone : "";
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", id);
            c.put("name_ru", ch.get("name_ru"));
            c.put("image", STREAM + "/img/" + id + ".png");
            c.put("url", STREAM + "/hls/" + id + "/index.m3u8" + tzq);
            c.put("url_sound", STREAM + "/hls/" + id + "/lo/live.m3u8" + tzq);
            c.put("cdn", CDN + "/hls/" + id + "/index.m3u8" + tzq);
            c.put("href", "");
            c.put("is_foreign", Boolean.TRUE.equals(ch.get("is_foreign")));
            c.put("hasEpg", Boolean.TRUE.equals(ch.get("has_epg")));
            c.put("timezone", zone);
            c.put("region_code", regions == null ? 0 : region);
            channels.add(c);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("valid", String.valueOf(dayStart(nowSeconds(), tz) + 86400));
        out.put("channels", channels);
        return json(200, out);
    }

    private Reply clientSettings(Req q) throws Exception {
        String tzText = q.params.getOrDefault("tz", "3");
        Double tz = number(tzText);
        if (tz == null) return error(400, "bad tz");
        String file = csVariant.equals("default") ? "client-settings.json" : "client-settings-" + csVariant + ".json";
        if (!Files.exists(data.resolve(file))) return error(500, "no data file " + file);
        String channelData = read("channels.json");
        Map<String, Object> d = Json.obj(Json.parse(channelData));
        List<Object> regions = new ArrayList<>();
        Integer asked = q.params.containsKey("region_code") && number(q.params.get("region_code")) != null
                ? number(q.params.get("region_code")).intValue() : null;
        Integer known = null, byTz = null;
        for (Object o : Json.arr(d.get("regions"))) {
            Map<String, Object> r = Json.obj(o);
            int code = ((Number) r.get("code")).intValue();
            if (asked != null && asked == code) known = code;
            if (byTz == null && ((Number) r.get("tz")).doubleValue() == tz) byTz = code;
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("code", code);
            out.put("name", r.get("name"));
            out.put("channel", r.get("channel"));
            regions.add(out);
        }
        int region = known != null ? known : byTz != null ? byTz : ((Number) d.get("default_region")).intValue();
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> time = new LinkedHashMap<>();
        time.put("time", String.valueOf(nowSeconds()));
        time.put("timezone", tzText);
        out.put("current_time", time);
        out.put("hashsum", sha1(channelData + "|" + region));
        out.put("regions", regions);
        out.put("region_code", region);
        for (Object r : regions) if (((Number) Json.obj(r).get("code")).intValue() == region) out.put("region", Map.of("code", region, "name", Json.obj(r).get("name")));
        Map<String, Object> fixed = Json.obj(Json.parse(read(file)));
        fixed.remove("_about");
        out.putAll(fixed);
        return json(200, out);
    }

    private Reply epg(Req q) throws IOException {
        String id = q.params.get("id");
        Double tz = number(q.params.getOrDefault("tz", "3"));
        if (id == null || tz == null) return error(400, "id and a numeric tz are required");
        Map<String, Object> ch = channel(id);
        if (ch == null) return error(404, "unknown channel " + id);
        List<Object> list = new ArrayList<>();
        if (Boolean.TRUE.equals(ch.get("has_epg"))) {
            Map<String, Object> grids = Json.obj(Json.parse(read("epg.json")));
            List<Object> grid = Json.arr(grids.containsKey(id) ? grids.get(id) : grids.get("default"));
            long now = nowSeconds(), start = dayStart(now, zone(ch, tz));
            boolean day = "1".equals(q.params.get("curdate"));
            long from = day ? start : now, until = day ? start + 86400 : now + 86400;
            long t = start;
            for (int k = 0; t < until; k++) {
                Map<String, Object> g = Json.obj(grid.get(Math.floorMod(k, grid.size())));
                long end = t + ((Number) g.get("minutes")).longValue() * 60;
                if (day) end = Math.min(end, until);
                if (end > from) {
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("begin", String.valueOf(t));
                    e.put("end", String.valueOf(end));
                    e.put("title", g.get("title"));
                    e.put("desc", g.get("desc"));
                    list.add(e);
                }
                t = end;
            }
        }
        return json(200, Map.of("data", list));
    }

    private Reply rating(Req q) {
        Double value = number(q.form.get("value"));
        String dvid = q.form.get("dvid");
        if (value == null || value < 1 || value > 5 || value != Math.floor(value)) return error(400, "value must be 1..5");
        if (dvid == null || dvid.isEmpty()) return error(400, "dvid is required");
        return json(200, Map.of("status", "ok", "value", value.intValue()));
    }

    private Reply info(Req q) throws IOException {
        Map<String, Object> out = Json.obj(Json.parse(read("info.json")));
        out.remove("_about");
        out.put("SERVER_TIME", nowSeconds());
        out.put("CLIENT_IP", q.remote);
        return json(200, out);
    }

    private Reply recorded(Req q) {
        List<Object> out = new ArrayList<>();
        synchronized (requests) {
            for (Map<String, Object> m : requests) {
                if (q.params.containsKey("host") && !q.params.get("host").equals(m.get("host"))) continue;
                if (q.params.containsKey("path") && !((String) m.get("path")).startsWith(q.params.get("path"))) continue;
                out.add(m);
            }
            if (q.method.equals("DELETE") || "1".equals(q.params.get("clear"))) requests.clear();
        }
        return json(200, out);
    }

    // ---- helpers ----

    String read(String file) throws IOException {
        return new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8);
    }

    Map<String, Object> channel(String id) throws IOException {
        for (Object o : Json.arr(Json.obj(Json.parse(read("channels.json"))).get("channels"))) {
            if (id.equals(Json.obj(o).get("id"))) return Json.obj(o);
        }
        return null;
    }

    /** The channel's zone for a viewer in tz: its orbit nearest to tz, else its own timezone. */
    static int zone(Map<String, Object> ch, double tz) {
        if (!ch.containsKey("orbits")) return ((Number) ch.getOrDefault("timezone", 3L)).intValue();
        int best = 0;
        double dist = Double.MAX_VALUE;
        for (Object o : Json.arr(ch.get("orbits"))) {
            int z = ((Number) o).intValue();
            if (Math.abs(z - tz) < dist) {
                dist = Math.abs(z - tz);
                best = z;
            }
        }
        return best;
    }

    /** Epoch seconds of the last local midnight in a zone tz hours east of UTC. */
    static long dayStart(long nowSeconds, double tz) {
        long off = Math.round(tz * 3600);
        return Math.floorDiv(nowSeconds + off, 86400) * 86400 - off;
    }

    static long nowSeconds() { return System.currentTimeMillis() / 1000; }

    static int color(Map<String, Object> ch) {
        return Integer.parseInt(((String) ch.getOrDefault("color", "#808080")).substring(1), 16);
    }

    private int bandwidth(boolean hi) {
        return bandwidth.computeIfAbsent(hi ? "hi" : "lo",
                k -> Media.segment(0x808080, hi ? 8 : 4, hi ? 6 : 3, 0, 1).length * 8 / Media.SEGMENT_SECONDS);
    }

    static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String sha1(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, String message) {
        return json(status, Map.of("status", "error", "error", message));
    }

    static Reply m3u8(String text) {
        return new Reply(200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
    }
}
