// The app's stand-in server (stubs/server): the endpoints of the player library tv1player
// (ru.welsavia.channelone.tv1player). The library knows only its remote config's URL; every other
// URL comes from the previous answer. Any host; the path decides. Data: data/tv1player/config.json,
// channels.json, epg.json.
//   GET /tv1/config?channel=ID    JSON-RPC {id, result: {config}}: the data's fixed config plus the
//                                 channel's name as title, its tracking URLs and one orbit per broadcast
//                                 zone of the channel (channels.json 'orbits', else 'timezone'):
//                                 {name, timezones, apiFormat CTC, apiUrl, hlsSessionUrl, apiAdUrl,
//                                 proxyTypeUrls, epgUrl, restrictionsApiUrl}. Unknown channel: a JSON-RPC
//                                 error, no result.
//   GET /tv1/proxy-type           {result: {block_user}}: true when the request came through a proxy
//                                 (Via or X-Forwarded-For).
//   GET /tv1/session              {session}: a new token.
//   GET /tv1/streams?channel=&orbit=  CTC stream list: the channel's HLS and its CDN copy (?tz=orbit),
//                                 country, geo (the orbit's region), timezone, target_client_timezone_sec.
//   GET /tv1/ads?channel=         {result: {preroll, midroll, pauseroll}}: the server's VAST for each slot.
//   GET /tv1/epg?channel=&orbit=  {id, programmes: [{id, begin_ts, end_ts, title, project_id}]}: the
//                                 channel's epg.json grid from local midnight of the orbit's zone, today and tomorrow.
//   GET /tv1/restrictions?channel=&orbit=  [{start, end, regions}]: the local day, for a channel of the
//                                 data's 'blackouts'; else [].
//   GET /tv1/track, /tv1/tns      statistics and TNS heartbeats: 200 (recorded).
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class Tv1PlayerRoutes implements AppServer.Routes {
    private static final String STREAM = "https://stream.playlist.example", CDN = "https://cdn.playlist.example",
            ADS = "https://ads.playlist.example/ads/vast.xml?slot=", STATS = "https://stats.example/tv1/";

    @Override
    public AppServer.Reply route(AppServer server, AppServer.Req q) throws Exception {
        if (!q.path.startsWith("/tv1/")) return null;
        Map<String, Object> data = Json.obj(Json.parse(server.read("tv1player/config.json")));
        String id = q.params.getOrDefault("channel", "");
        Map<String, Object> ch = server.channel(id);
        Map<String, Object> orbit = Json.obj(Json.obj(data.get("orbits")).get(q.params.getOrDefault("orbit", "")));
        Map<String, Object> out = new LinkedHashMap<>();
        switch (q.path) {
            case "/tv1/config":
                out.put("jsonrpc", "2.0");
                out.put("id", id);
                if (ch == null) {
                    out.put("error", Map.of("code", -32602, "message", "unknown channel " + id));
                } else {
                    out.put("result", Map.of("config", config(data, ch, "https://" + q.host + "/tv1/", id)));
                }
                return AppServer.json(200, out);
            case "/tv1/proxy-type":
                out.put("block_user", q.headers.containsKey("via") || q.headers.containsKey("x-forwarded-for"));
                return AppServer.json(200, Map.of("result", out));
            case "/tv1/session":
                return AppServer.json(200, Map.of("session", UUID.randomUUID().toString().replace("-", "")));
            case "/tv1/track":
            case "/tv1/tns":
                return new AppServer.Reply(200, "text/plain", new byte[0]);
            default:
        }
        if (ch == null || orbit == null && !q.path.equals("/tv1/ads")) return AppServer.error(404, "unknown channel or orbit");
        String zone = orbit == null ? "" : (String) orbit.get("timezone");
        long dayStart = AppServer.dayStart(AppServer.nowSeconds(), TimeZone.getTimeZone(zone).getRawOffset() / 3600000.0);
        switch (q.path) {
            case "/tv1/streams":
                String tz = "/index.m3u8?tz=" + q.params.get("orbit");
                out.put("timezone", zone);
                out.put("country", "RU");
                out.put("geo", orbit.get("geo"));
                out.put("hls", List.of(STREAM + "/hls/" + id + tz, CDN + "/hls/" + id + tz));
                out.put("hls_airtime_minus_streamtime_sec", 0);
                out.put("target_client_timezone_sec", TimeZone.getTimeZone(zone).getRawOffset() / 1000);
                return AppServer.json(200, out);
            case "/tv1/ads":
                out.put("preroll", List.of(ADS + "preroll"));
                out.put("midroll", List.of(ADS + "midroll"));
                out.put("pauseroll", List.of(ADS + "pauseroll"));
                return AppServer.json(200, Map.of("result", out));
            case "/tv1/epg":
                out.put("id", Integer.parseInt(id));
                out.put("programmes", programmes(server, ch, id, dayStart));
                return AppServer.json(200, out);
            case "/tv1/restrictions":
                List<Object> list = new ArrayList<>();
                Object regions = Json.obj(data.get("blackouts")).get(id);
                if (regions != null) list.add(Map.of("start", dayStart, "end", dayStart + 86400, "regions", regions));
                return AppServer.json(200, list);
            default:
                return AppServer.error(404, "no such endpoint: " + q.path);
        }
    }

    private static Map<String, Object> config(Map<String, Object> data, Map<String, Object> ch, String base, String id) {
        Map<String, Object> config = new LinkedHashMap<>(Json.obj(data.get("config")));
        config.put("title", ch.get("name_ru"));
        Map<String, Object> tracking = new LinkedHashMap<>(Json.obj(config.get("tracking")));
        tracking.put("url", STATS + "track?channel=" + id);
        tracking.put("tns_heartbeat_url", STATS + "tns?channel=" + id);
        config.put("tracking", tracking);
        List<Object> zones = ch.containsKey("orbits") ? Json.arr(ch.get("orbits")) : List.of(ch.getOrDefault("timezone", 3L));
        List<Object> orbits = new ArrayList<>();
        for (Object z : zones) {
            String q = "?channel=" + id + "&orbit=" + z;
            Map<String, Object> orbit = new LinkedHashMap<>();
            orbit.put("name", "UTC+" + z);
            orbit.put("timezones", List.of(Json.obj(Json.obj(data.get("orbits")).get(String.valueOf(z))).get("timezone")));
            orbit.put("apiFormat", "CTC");
            orbit.put("apiUrl", base + "streams" + q);
            orbit.put("hlsSessionUrl", base + "session");
            orbit.put("apiAdUrl", base + "ads?channel=" + id);
            orbit.put("proxyTypeUrls", List.of(base + "proxy-type"));
            orbit.put("epgUrl", base + "epg" + q);
            orbit.put("restrictionsApiUrl", base + "restrictions" + q);
            orbits.add(orbit);
        }
        config.put("orbits", orbits);
        return config;
    }

    private static List<Object> programmes(AppServer server, Map<String, Object> ch, String id, long dayStart) throws Exception {
        List<Object> list = new ArrayList<>();
        if (!Boolean.TRUE.equals(ch.get("has_epg"))) return list;
        Map<String, Object> grids = Json.obj(Json.parse(server.read("epg.json")));
        List<Object> grid = Json.arr(grids.containsKey(id) ? grids.get(id) : grids.get("default"));
        for (long day = dayStart; day < dayStart + 2 * 86400; day += 86400) {
            long t = day;
            for (int k = 0; t < day + 86400; k++) {
                Map<String, Object> g = Json.obj(grid.get(k % grid.size()));
                long end = Math.min(t + ((Number) g.get("minutes")).longValue() * 60, day + 86400);
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("id", t / 60);
                p.put("begin_ts", t);
                p.put("end_ts", end);
                p.put("title", g.get("title"));
                p.put("project_id", k % grid.size() + 1);
                list.add(p);
                t = end;
            }
        }
        return list;
    }
}
