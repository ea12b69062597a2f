// Own M3U playlists of the app: a playlist provider's host, as users give its link.
//   GET /iptv/NAME.m3u      an M3U playlist of this server's channels (data/channels.json), as the
//                           playlist endpoint picks them: those without 'regions' plus the ones of the
//                           query's region_code (default_region otherwise). Per channel:
//                           #EXTINF:-1 tvg-name="NAME" tvg-logo="STREAM/img/ID.png" group-title="GROUP",NAME
//                           then STREAM/hls/ID/index.m3u8, where GROUP is the name of the channel's
//                           region, or "Федеральные" for a channel of every region.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class IptvRoutes implements AppServer.Routes {
    private static final String STREAM = "https://stream.playlist.example";

    @Override
    public AppServer.Reply route(AppServer server, AppServer.Req q) throws Exception {
        if (!q.path.startsWith("/iptv/") || !q.path.endsWith(".m3u")) return null;
        Map<String, Object> d = Json.obj(Json.parse(server.read("channels.json")));
        Number region = (Number) d.get("default_region");
        if (q.query.containsKey("region_code")) {
            try {
                region = Integer.parseInt(q.query.get("region_code"));
            } catch (NumberFormatException e) {
                return AppServer.error(400, "bad region_code");
            }
        }
        Map<Integer, String> regionNames = new HashMap<>();
        for (Object o : Json.arr(d.get("regions"))) {
            Map<String, Object> r = Json.obj(o);
            regionNames.put(((Number) r.get("code")).intValue(), (String) r.get("name"));
        }
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (Object o : Json.arr(d.get("channels"))) {
            Map<String, Object> ch = Json.obj(o);
            String group = "Федеральные";
            if (ch.containsKey("regions")) {
                List<Object> regions = Json.arr(ch.get("regions"));
                boolean listed = false;
                for (Object r : regions) listed |= ((Number) r).intValue() == region.intValue();
                if (!listed) continue;
                group = regionNames.get(region.intValue());
            }
            String id = (String) ch.get("id"), name = (String) ch.get("name_ru");
            m3u.append("#EXTINF:-1 tvg-name=\"").append(name).append("\" tvg-logo=\"").append(STREAM).append("/img/").append(id)
                    .append(".png\" group-title=\"").append(group).append("\",").append(name).append('\n')
                    .append(STREAM).append("/hls/").append(id).append("/index.m3u8\n");
        }
        return new AppServer.Reply(200, "audio/x-mpegurl; charset=utf-8", m3u.toString().getBytes(StandardCharsets.UTF_8));
    }
}
