// The stand-in server's endpoints of the newer generation's screens, on any host (the
// app calls them on primary.service.example, the api v4 host and api.example), answered from the
// request and data/channels.json, data/screens/playlist.json and the client settings' packs:
//   POST /api/v4/playlist         form tz (hours), region_code (optional, default_region otherwise)
//                                 -> {"valid": next local midnight in tz (epoch s), "total",
//                                 "categories": [{id, identifier, name_ru, name_en, sort, type}],
//                                 "channels": [{our_id, name_ru, index, public, image, is_foreign,
//                                 region_code, sort, hasEpg, stimezone, categories, stream {common},
//                                 day_archive, with_archive, url_archive}]}: federal channels plus
//                                 the region's own, in the zone nearest to tz.
//   POST /api/v4/payment          form pack_id, email -> {"payment_id", "confirmation_url"}: the
//                                 payment page of a payment that no one can complete here.
//   POST /api/v4/get-payment      form payment_id -> {"payment_id", "status": "canceled"}: no money
//                                 is ever taken, so no payment succeeds.
//   POST /api/v4/subscription     no form -> {"packs": []} (no one holds a pack); form pack_id (a
//                                 cancellation) -> {"success": false, "message"}.
//   POST /api/v4/restore-subscription  form email (a valid address), packs (ids, comma-separated),
//                                 device_id (optional: the transfer itself) -> {"success": false,
//                                 "message": "На этот e-mail не оформлена подписка"}: no e-mail holds a
//                                 subscription; a malformed address gets 400 and its own message.
//   POST /api/v4/feedback         form comment, email -> {"success": true} (a problem report).
package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class ScreensRoutes implements AppServer.Routes {
    private static final String STREAM = "https://stream.playlist.example";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    @Override
    public AppServer.Reply route(AppServer server, AppServer.Req q) throws Exception {
        switch (q.path) {
            case "/api/v4/playlist":
                return playlist(server, q);
            case "/api/v4/payment":
                if (q.params.getOrDefault("pack_id", "").isEmpty()) return AppServer.error(400, "pack_id is required");
                String payment = "pay-" + Integer.toHexString((q.params.get("pack_id") + q.params.getOrDefault("email", "")).hashCode());
                return AppServer.json(200, Map.of("payment_id", payment, "confirmation_url", "https://api.tvservice.example/pay/" + payment));
            case "/api/v4/get-payment":
                return AppServer.json(200, Map.of("payment_id", q.params.getOrDefault("payment_id", ""), "status", "canceled"));
            case "/api/v4/subscription":
                if (q.params.containsKey("pack_id")) return AppServer.json(200, Map.of("success", false, "message", "Подписка не найдена"));
                return AppServer.json(200, Map.of("packs", List.of()));
            case "/api/v4/restore-subscription":
                if (!EMAIL.matcher(q.params.getOrDefault("email", "")).matches()) {
                    return AppServer.json(400, Map.of("success", false, "message", "error: некорректный e-mail"));
                }
                return AppServer.json(200, Map.of("success", false, "message", "На этот e-mail не оформлена подписка"));
            case "/api/v4/feedback":
                if (q.params.getOrDefault("comment", "").isEmpty()) return AppServer.error(400, "comment is required");
                return AppServer.json(200, Map.of("success", true));
            default:
                return null;
        }
    }

    private AppServer.Reply playlist(AppServer server, AppServer.Req q) throws IOException {
        Double tz = AppServer.number(q.params.get("tz"));
        if (tz == null) return AppServer.error(400, "form field tz (hours) is required");
        Map<String, Object> d = Json.obj(Json.parse(server.read("channels.json")));
        Map<String, Object> screens = Json.obj(Json.parse(server.read("screens/playlist.json")));
        Map<String, Object> channelCategories = Json.obj(screens.get("channel_categories"));
        int region = ((Number) d.get("default_region")).intValue();
        if (q.params.containsKey("region_code")) {
            Double r = AppServer.number(q.params.get("region_code"));
            if (r == null) return AppServer.error(400, "bad region_code");
            region = r.intValue();
        }
        List<Object> channels = new ArrayList<>();
        for (Object o : Json.arr(d.get("channels"))) {
            Map<String, Object> ch = Json.obj(o);
            List<Object> regions = ch.containsKey("regions") ? Json.arr(ch.get("regions")) : null;
            final int asked = region;
            if (regions != null && regions.stream().noneMatch(x -> ((Number) x).intValue() == asked)) continue;
            String id = (String) ch.get("id");
            int zone = AppServer.zone(ch, tz);
            boolean hasEpg = Boolean.TRUE.equals(ch.get("has_epg"));
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("our_id", id);
            c.put("name_ru", ch.get("name_ru"));
            c.put("index", channels.size() + 1);
            c.put("public", true);
            c.put("image", STREAM + "/img/" + id + ".png");
            c.put("is_foreign", Boolean.TRUE.equals(ch.get("is_foreign")));
            c.put("region_code", regions == null ? 0 : region);
            c.put("sort", channels.size() + 1);
            c.put("hasEpg", hasEpg);
            c.put("stimezone", zone);
            c.put("categories", channelCategories.getOrDefault(id, List.of()));
            c.put("stream", Map.of("common", STREAM + "/hls/" + id + "/index.m3u8" + (ch.containsKey("orbits") ? "?tz=" + zone : "")));
            c.put("day_archive", hasEpg ? 3 : 0);
            c.put("with_archive", hasEpg);
            c.put("url_archive", hasEpg ? STREAM + "/archive/" + id + "/" : "");
            channels.add(c);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("valid", AppServer.dayStart(AppServer.nowSeconds(), tz) + 86400);
        out.put("total", channels.size());
        out.put("categories", screens.get("categories"));
        out.put("channels", channels);
        return AppServer.json(200, out);
    }
}
