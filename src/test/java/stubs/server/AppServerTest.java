package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's stand-in server, reached through the app's own host names (stubs/hosts + truststore). */
// Run in the app tests' Robolectric sandbox, so that it shares their AppServer class (one server per JVM).
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

    @BeforeClass
    public static void start() {
        AppServer.startOnce();
    }

    private static byte[] call(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("User-Agent", "{\"platform\":\"android\",\"app\":\"alnera.ru.ctvshka\"}");
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, Object> json(String url, String form) throws Exception {
        return Json.obj(Json.parse(new String(call(url, form), StandardCharsets.UTF_8)));
    }

    private static List<String> ids(Map<String, Object> playlist) {
        List<String> ids = new ArrayList<>();
        for (Object o : Json.arr(playlist.get("channels"))) ids.add((String) Json.obj(o).get("id"));
        return ids;
    }

    @Test
    public void playlistFollowsTimeZoneAndRegion() throws Exception {
        Map<String, Object> tz3 = json("https://main.playlist.example/api/v3/playlist", "tz=3");
        Map<String, Object> tz5 = json("https://reserve.playlist.example/api/v3/playlist", "tz=5");
        // valid: the next local midnight, two hours later in UTC+3 than in UTC+5
        assertEquals(7200, Math.floorMod(Long.parseLong((String) tz3.get("valid")) - Long.parseLong((String) tz5.get("valid")), 86400));
        Map<String, Object> first3 = Json.obj(Json.arr(tz3.get("channels")).get(0));
        Map<String, Object> first5 = Json.obj(Json.arr(tz5.get("channels")).get(0));
        assertEquals(3L, first3.get("timezone"));
        assertEquals(5L, first5.get("timezone"));
        assertTrue(((String) first5.get("url")).endsWith("?tz=5"));

        List<String> moscow = ids(json("https://main.playlist.example/api/v3/playlist?region_code=77", "tz=3"));
        List<String> ural = ids(json("https://main.playlist.example/api/v3/playlist?region_code=66", "tz=3"));
        assertTrue(moscow.contains("105") && !moscow.contains("106"));
        assertTrue(ural.contains("106") && !ural.contains("105"));
    }

    @Test
    public void clientSettings() throws Exception {
        Map<String, Object> cs = json("https://primary.service.example/api/v1/client-settings?tz=5", null);
        long time = Long.parseLong((String) Json.obj(cs.get("current_time")).get("time"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 60);
        assertEquals(66L, cs.get("region_code"));
        assertEquals(3, Json.arr(cs.get("regions")).size());
        assertTrue(Json.arr(cs.get("ads")).isEmpty());
        assertEquals(45000L, Json.obj(Json.obj(cs.get("ads_global")).get("preroll")).get("epg_timer"));
    }

    @Test
    public void statisticsAreRecordedAndStreamsServed() throws Exception {
        call("http://stats.example/V13a**start-app:app:alnera.ru.ctvshka**", null);
        boolean seen = false;
        for (Map<String, Object> r : AppServer.requests()) {
            seen |= "stats.example".equals(r.get("host")) && ((String) r.get("path")).startsWith("/V13a**start-app");
        }
        assertTrue(seen);

        String live = new String(call("https://stream.playlist.example/hls/101/hi/live.m3u8", null), StandardCharsets.UTF_8);
        String segment = live.substring(live.lastIndexOf("#EXTINF")).split("\n")[1];
        byte[] ts = call("https://stream.playlist.example/hls/101/hi/" + segment, null);
        assertEquals(0, ts.length % 188);
        for (int i = 0; i < ts.length; i += 188) assertEquals(0x47, ts[i]);
    }
}
