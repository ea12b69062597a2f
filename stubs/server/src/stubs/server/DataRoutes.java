// The stand-in server's endpoints of the newer generations' data layer (api v4 of
// https://{api domain}/api/v4/, the VOD and fingerprint hosts), answered from the request and the
// data files (channels.json, epg.json, data/*.json):
//   GET /api/v4/epg               id, tz, epg_from, epg_limit (days around today in the channel's
//                                 zone, its orbit nearest to tz) -> {"epg": [{date, title, data:
//                                 [{id, epg_id, timestart, timestop (epoch s), title, sub_title,
//                                 description, day_diff, msk_datetime_start, category}]}],
//                                 "stub_epg"}: a channel without a guide gets one untitled
//                                 programme a day and stub_epg true.
//   GET /api/v4/valvoro/ads       channel_id, tz -> {"ads": [], "epg": [{id, epg_id, timestart,
//                                 timestop, title, description}]}: the partner's programmes of today.
//   POST /film/device/login       -> {"profile_id", "token"}: the device's, from its X-LHD-Agent header.
//   POST /api/v4/login-tv         form code, header X-Token -> {"success": true} and the token's device
//                                 is logged in to the account of that PIN (data/datalayer/accounts.json),
//                                 else 400 {"success": false, "message"}.
//   GET /api/v4/user-info         header X-Token -> {ip (the caller's), region {region_iso_3166_2},
//                                 is_logged, id, email}.
//   POST /api/v4/login/social     form token, provider -> {"token", "email"} (a session of its own),
//                                 401 without a token.
//   POST /api/v4/logout           header X-Token -> {"success": true}; the token's session ends.
//   POST /internal/api/v1/fingerprint  JSON {fingerprint, device_id, ip} -> {"success": true}.
//   POST /api/v4/pack-list        -> the packs of data/datalayer/packs.json, each not bought (paid false).
package stubs.server;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class DataRoutes implements AppServer.Routes {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
            TITLE = DateTimeFormatter.ofPattern("dd.MM"), MSK = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** X-Token -> the account logged in with it. */
    private static final Map<String, Map<String, Object>> SESSIONS = new ConcurrentHashMap<>();

    @Override
    public AppServer.Reply route(AppServer server, AppServer.Req q) throws Exception {
        switch (q.path) {
            case "/api/v4/epg":
                return epg(server, q);
            case "/api/v4/valvoro/ads":
                return valvoro(server, q);
            case "/film/device/login":
                String agent = q.headers.getOrDefault("x-lhd-agent", "");
                return AppServer.json(200, Map.of("profile_id", (agent.hashCode() & 0x7fffffffL) + 1, "token", "device-" + Integer.toHexString(agent.hashCode())));
            case "/api/v4/login-tv":
                return loginTv(server, q);
            case "/api/v4/user-info":
                Map<String, Object> account = SESSIONS.get(q.headers.getOrDefault("x-token", ""));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("ip", q.remote);
                info.put("region", Map.of("region_iso_3166_2", Json.obj(Json.parse(server.read("datalayer/accounts.json"))).get("region_iso_3166_2")));
                info.put("is_logged", account != null);
                info.put("id", account == null ? 0 : account.get("id"));
                info.put("email", account == null ? "" : account.get("email"));
                return AppServer.json(200, info);
            case "/api/v4/login/social":
                String token = q.params.getOrDefault("token", "");
                if (token.isEmpty()) return AppServer.json(401, Map.of("success", false, "message", "no token"));
                String email = q.params.getOrDefault("provider", "social") + "-" + Integer.toHexString(token.hashCode()) + "@tvservice.example";
                String session = "main-" + Integer.toHexString(email.hashCode());
                SESSIONS.put(session, Map.of("id", (email.hashCode() & 0x7fffffffL) + 1, "email", email));
                return AppServer.json(200, Map.of("token", session, "email", email));
            case "/api/v4/logout":
                SESSIONS.remove(q.headers.getOrDefault("x-token", ""));
                return AppServer.json(200, Map.of("success", true));
            case "/internal/api/v1/fingerprint":
                return AppServer.json(200, Map.of("success", true));
            case "/api/v4/pack-list":
                List<Object> packs = new ArrayList<>();
                for (Object o : Json.arr(Json.obj(Json.parse(server.read("datalayer/packs.json"))).get("packs"))) {
                    Map<String, Object> pack = new LinkedHashMap<>(Json.obj(o));
                    pack.put("paid", false);
                    packs.add(pack);
                }
                return AppServer.json(200, packs);
            default:
                return null;
        }
    }

    private AppServer.Reply epg(AppServer server, AppServer.Req q) throws IOException {
        String id = q.params.get("id");
        Double tz = AppServer.number(q.params.get("tz")), from = AppServer.number(q.params.getOrDefault("epg_from", "0")),
                limit = AppServer.number(q.params.getOrDefault("epg_limit", "1"));
        if (id == null || tz == null || from == null || limit == null || limit < 1 || limit > 31) {
            return AppServer.error(400, "id, a numeric tz and epg_limit 1..31 are required");
        }
        Map<String, Object> ch = server.channel(id);
        if (ch == null) return AppServer.error(404, "unknown channel " + id);
        boolean hasEpg = Boolean.TRUE.equals(ch.get("has_epg"));
        int zone = AppServer.zone(ch, tz);
        long today = AppServer.dayStart(AppServer.nowSeconds(), zone);
        List<Object> days = new ArrayList<>();
        for (int d = from.intValue(); d < from.intValue() + limit.intValue(); d++) {
            long start = today + d * 86400L;
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> p : programmes(server, id, hasEpg, start)) {
                Map<String, Object> e = new LinkedHashMap<>(p);
                e.put("sub_title", "");
                e.put("day_diff", d);
                e.put("msk_datetime_start", MSK.format(Instant.ofEpochSecond((Long) p.get("timestart")).atOffset(ZoneOffset.ofHours(3))));
                e.put("category", List.of());
                data.add(e);
            }
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("date", DATE.format(Instant.ofEpochSecond(start).atOffset(ZoneOffset.ofHours(zone))));
            day.put("title", TITLE.format(Instant.ofEpochSecond(start).atOffset(ZoneOffset.ofHours(zone))));
            day.put("data", data);
            days.add(day);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("epg", days);
        out.put("stub_epg", !hasEpg);
        return AppServer.json(200, out);
    }

    private AppServer.Reply loginTv(AppServer server, AppServer.Req q) throws IOException {
        String token = q.headers.getOrDefault("x-token", ""), code = q.params.getOrDefault("code", "");
        if (token.isEmpty()) return AppServer.json(401, Map.of("success", false, "message", "Устройство не авторизовано"));
        for (Object o : Json.arr(Json.obj(Json.parse(server.read("datalayer/accounts.json"))).get("accounts"))) {
            if (code.equals(Json.obj(o).get("pin"))) {
                SESSIONS.put(token, Json.obj(o));
                return AppServer.json(200, Map.of("success", true));
            }
        }
        return AppServer.json(400, Map.of("success", false, "message", "Неверный код"));
    }

    private AppServer.Reply valvoro(AppServer server, AppServer.Req q) throws IOException {
        String id = q.params.get("channel_id");
        Double tz = AppServer.number(q.params.get("tz"));
        if (id == null || tz == null) return AppServer.error(400, "channel_id and a numeric tz are required");
        Map<String, Object> ch = server.channel(id);
        if (ch == null) return AppServer.error(404, "unknown channel " + id);
        long start = AppServer.dayStart(AppServer.nowSeconds(), AppServer.zone(ch, tz));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ads", List.of());
        out.put("epg", programmes(server, id, Boolean.TRUE.equals(ch.get("has_epg")), start));
        return AppServer.json(200, out);
    }

    /** The programmes of the day starting at start (epoch s): the channel's grid of epg.json, or one untitled programme. */
    private static List<Map<String, Object>> programmes(AppServer server, String id, boolean hasEpg, long start) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> grids = Json.obj(Json.parse(server.read("epg.json")));
        List<Object> grid = Json.arr(grids.containsKey(id) ? grids.get(id) : grids.get("default"));
        long t = start;
        for (int k = 0; t < start + 86400; k++) {
            Map<String, Object> g = hasEpg ? Json.obj(grid.get(k % grid.size())) : Map.of("title", "", "desc", "", "minutes", 1440);
            long end = Math.min(t + ((Number) g.get("minutes")).longValue() * 60, start + 86400);
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("id", t / 60);
            e.put("epg_id", t / 60);
            e.put("timestart", t);
            e.put("timestop", end);
            e.put("title", g.get("title"));
            e.put("description", g.get("desc"));
            out.add(e);
            t = end;
        }
        return out;
    }
}
