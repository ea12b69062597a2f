/*
 * Launches the app against AppServer and checks what its statistics code sends out: monitoring
 * requests to the stats host, whose paths are colon-separated key:value strings, the counter pixel
 * to a second host, and events in the YandexMetrica events list. Timers are driven by advance,
 * which moves the main looper's clock. waitFor polls with real sleeps, because network answers
 * come back on other threads. setUp clears the recorded requests and notes how many events already
 * exist, so requests and lastEvent see only what the current test caused. The last three tests
 * call AdvertasingStatisticsReporter and AnalysticMonitRequest directly to pin down exact labels
 * and strings.
 */
package alnera.ru.ctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.yandex.metrica.YandexMetrica;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import alnera.ru.ctv.Analystic.AnalysticMonitRequest;
import alnera.ru.ctv.Statitics.AdvertasingStatisticsReporter;
import alnera.ru.ctv.VideoPlayer.Players.Strategy.PlayerType;
import alnera.ru.mathlibrary.SettingsManager;
import stubs.server.AppServer;

/** Monitoring requests, the counter pixel and metrics events leave the app with the fields the code builds. */
@RunWith(AppTestRunner.class)
public class StatisticsTest {

    /**
     * Each recorded request's host field is compared with these names: STATS for monitoring
     * requests, COUNTER for the pixel.
     */
    private static final String STATS = "stats.example", COUNTER = "www.tns-counter.ru";
    /**
     * Index of the first metrics event of the current test; lastEvent never looks below it.
     */
    private int eventsBefore;

    @Before
    public void setUp() {
        AppServer.startOnce();
        AppServer.clearRequests();
        // Events of earlier tests stay in the list, so its size here marks where this test's
        // events begin.
        eventsBefore = YandexMetrica.events().size();
    }

    // ---- start, channel open and watch time reach the statistics endpoint ----

    @Test
    public void startOpeningAndWatchTimeReachTheStatisticsEndpoint() throws Exception {
        MainActivity activity = (MainActivity) Launcher.launch().get();
        Map<String, Object> start = waitForRequest(STATS, "action:start-app");
        // Only a prefix, a middle fragment and the suffix of the start-app path are fixed; the
        // parts between them are not checked.
        assertTrue(path(start).startsWith("/V13a**advid:"));
        assertTrue(path(start).contains(":reg:false:tz:"));
        assertTrue(path(start).endsWith(":player:exo_lite_player:quality:0:region:null_lite_region:net:mobile:host:stub-server-1:action:start-app:app:alnera.ru.ctvshka**"));
        // Besides the path, the user-agent header must carry a JSON fragment with the app id.
        assertTrue(((Map<?, ?>) start.get("headers")).get("user-agent").toString().contains("\"app\":\"alnera.ru.ctvshka\""));

        tapChannel(activity, "Столица");
        // vcid 105 is the id of Столица, the same id the metrics events report for this channel.
        assertTrue(path(waitForRequest(STATS, "action:opening-channel")).startsWith("/V13a**vcid:105:fts:0:vts:0:evtp:1:advid:"));

        waitFor(() -> lastEvent("Старт просмотра") != null);
        // Watch time is reported on a 30-second mark and then every 60 seconds: none after 29 s,
        // the first after the 30th second, still one after another 59 s, and the second after one
        // more second.
        advance(29);
        assertEquals(0, requests(STATS, "channel_id:").size());
        advance(1);
        String watch = path(waitForRequest(STATS, "channel_id:"));
        // Passing the path as the message shows the whole string when the prefix check fails.
        assertTrue(watch, watch.startsWith("/V13a**channel_id:105:channel_name:Столица:player_type:lime_cdn:time_zone_user:"));
        assertTrue(watch, watch.endsWith(":time_zone_stream:3:display_mode:video_player:tv_mode:false:app:alnera.ru.ctvshka**"));
        advance(59);
        assertEquals(1, requests(STATS, "channel_id:").size());
        advance(1);
        waitFor(() -> requests(STATS, "channel_id:").size() == 2);
    }

    // ---- the counter pixel every 30 s while a channel of the table plays ----

    @Test
    public void counterPixelGoesOutEvery30sWhileATableChannelPlays() throws Exception {
        MainActivity activity = (MainActivity) Launcher.launch().get();
        tapChannel(activity, "Столица");
        // The pixel carries vcid 671, not the channel's 105, so the counter uses its own table of
        // ids.
        Map<String, Object> first = waitForRequest(COUNTER, "vcid:671");
        assertEquals("http", first.get("scheme"));
        String pixel = path(first);
        // Every field is fixed except fts, vts, adid and advid, which may vary. The asterisks are
        // escaped because the path contains them literally.
        assertTrue(pixel, pixel.matches("/V13a\\*\\*catid:67:vcid:671:vcver:0:fts:\\d+:vts:\\d+:evtp:1:dvtp:3:adid:[^:]*:advid:[0-9-]+:app:alnera.ru.ctv"
                + "\\*\\*1tv_tv/ru/UTF-8/tmsec=1tv_tv-hb30-lime/"));
        // The count after the first pixel is the base, so each 30-second advance must add exactly
        // one more pixel; waitFor times out if the count skips past it.
        int sent = requests(COUNTER, "").size();
        advance(30);
        waitFor(() -> requests(COUNTER, "").size() == sent + 1);
        advance(30);
        waitFor(() -> requests(COUNTER, "").size() == sent + 2);
    }

    // ---- metrics events of the start, the player, the ad slot and the settings screen ----

    @Test
    public void metricsEventsReachTheMetricsSdk() throws Exception {
        MainActivity activity = (MainActivity) Launcher.launch().get();
        // Launching alone must record the app-creation event and store the first-start flag with a
        // positive timestamp.
        assertNotNull(lastEvent("Создание приложения"));
        Context context = ApplicationProvider.getApplicationContext();
        assertTrue(SettingsManager.getFirstStartAppTimeFlag(context));
        assertTrue(SettingsManager.getFirstStartAppTime(context) > 0);
        waitFor(() -> lastEvent("Список телепередач") != null);

        tapChannel(activity, "Столица");
        waitFor(() -> lastEvent("Старт просмотра") != null);
        YandexMetrica.Event move = lastEvent("Переход на канал");
        assertEquals("105", move.attributes.get("id"));
        assertEquals("Столица", move.attributes.get("имя"));
        // The ad event nests maps: the "слот" attribute holds a "недоступен" map with the channel
        // as name:id and the block position.
        Map<?, ?> slot = (Map<?, ?>) ((Map<?, ?>) lastEvent("Показ рекламы").attributes.get("слот")).get("недоступен");
        assertEquals("Столица:105", slot.get("канал"));
        assertEquals("пре", slot.get("положение блока"));
        assertTrue(lastEvent("Старт просмотра").attributes.containsKey("Столица"));

        activity.findViewById(R.id.menuSettings).performClick();
        Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Opening SettingsActivity records a screen-view event; the expected screen name is kept
        // exactly as the code spells it.
        assertEquals("Найстройки", lastEvent("Просмотр экрана").attributes.get("экран"));
    }

    // ---- ad reports and the rules the reports rest on ----

    @Test
    public void adReportsOfTheAppOpenBlockCarryTheirLabels() {
        // Called with landscape orientation, the Start position and false, the labels are expected
        // under the "доступен" map of "слот баннер".
        AdvertasingStatisticsReporter.sendSlotBannerAds(AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, AdvertasingStatisticsReporter.BannerPosition.Start, false);
        Map<?, ?> banner = (Map<?, ?>) ((Map<?, ?>) lastEvent("Показ рекламы").attributes.get("слот баннер")).get("доступен");
        assertEquals("старт", banner.get("положение блока"));
        assertEquals("горизонтальная", banner.get("ориентация"));

        AdvertasingStatisticsReporter.sendShowAds(false, AdvertasingStatisticsReporter.AdvertShowType.Start, AdvertasingStatisticsReporter.AdvertBlockType.Banner, "google", "", "");
        Map<?, ?> shown = (Map<?, ?>) lastEvent("Показ рекламы").attributes.get("показан");
        assertEquals("баннер", shown.get("тип блока"));
        assertEquals("старт", shown.get("положение блока"));

        // With true the error is recorded in the TV event, keyed by the network name. The second
        // call, with false and a null network name, must add no event at all.
        AdvertasingStatisticsReporter.sendError(true, "google", "timeout", AdvertasingStatisticsReporter.ErrorAdsEnum.watchError);
        assertEquals("timeout", ((Map<?, ?>) lastEvent("Показ рекламы TV").attributes.get("ошибка показа")).get("google"));
        int count = YandexMetrica.events().size();
        AdvertasingStatisticsReporter.sendError(false, null, "timeout", AdvertasingStatisticsReporter.ErrorAdsEnum.watchError);
        assertEquals(count, YandexMetrica.events().size());
    }

    @Test
    public void monitoringStringFollowsPlayerTypeAndDisplayMode() throws Exception {
        // Three calls with different PlayerType values and flags cover three player labels and
        // three display modes of the monitoring path.
        AnalysticMonitRequest monit = new AnalysticMonitRequest(ApplicationProvider.getApplicationContext());
        monit.requestMonit("7", true, "A", PlayerType.ValvoroPlayer, true, false, true, false, false, "5", "3");
        monit.requestMonit("8", false, "B", PlayerType.WebView, false, true, false, true, false, "3", "3");
        monit.requestMonit("9", false, "C", PlayerType.ExoPlayer, false, false, true, false, true, "3", "0");
        // Requests may arrive in any order, so the paths are sorted; the paths differ first at
        // channel ids 7, 8 and 9, so sorted order equals call order.
        waitFor(() -> requests(STATS, "channel_id:").size() == 3);
        List<String> paths = requests(STATS, "channel_id:").stream().map(StatisticsTest::path).sorted().collect(Collectors.toList());
        assertEquals("/V13a**channel_id:7:channel_name:A:player_type:valvoro_player:time_zone_user:5:time_zone_stream:3:display_mode:window_in_window:tv_mode:true:app:alnera.ru.ctvshka**", paths.get(0));
        assertEquals("/V13a**channel_id:8:channel_name:B:player_type:lime_cdn:time_zone_user:3:time_zone_stream:3:display_mode:chrome_cast:tv_mode:false:app:alnera.ru.ctvshka**", paths.get(1));
        assertEquals("/V13a**channel_id:9:channel_name:C:player_type:foreign_url:time_zone_user:3:time_zone_stream:0:display_mode:video_player:tv_mode:false:app:alnera.ru.ctvshka**", paths.get(2));
    }

    @Test
    public void counterTableNamesAccountAndCategory() throws Exception {
        AnalysticMonitRequest monit = new AnalysticMonitRequest(ApplicationProvider.getApplicationContext());
        // setVcid returns false for channel 101 and true for 157. The pixel that follows is
        // expected to carry catid 35 and vcid 1, with fts 100 and vts 130 as given.
        assertFalse(monit.setVcid(101));
        assertTrue(monit.setVcid(157));
        monit.requestMediascope(100, 130);
        String pixel = path(waitForRequest(COUNTER, "vcid:1:"));
        assertTrue(pixel, pixel.startsWith("/V13a**catid:35:vcid:1:vcver:0:fts:100:vts:130:evtp:1:dvtp:3:adid:"));
        assertTrue(pixel, pixel.endsWith(":app:com.infolink.limeiptv**match_tv/ru/UTF-8/tmsec=matchtv_match-hb30-infolink/"));
        // A value above the int range, 2^32 + 130, must also be accepted.
        assertTrue(monit.setVcid((1L << 32) + 130));
    }

    // ---- helpers ----

    private static void tapChannel(Activity activity, String name) throws Exception {
        // Scrolls the list up to 20 times by 100 pixels and clicks the first row in which a
        // TextView shows exactly the name. Children are read again after each scroll because the
        // RecyclerView replaces rows as it scrolls.
        waitFor(() -> activity.findViewById(R.id.recyclerChannels) != null);
        RecyclerView list = activity.findViewById(R.id.recyclerChannels);
        for (int step = 0; step < 20; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), name)) {
                    list.getChildAt(i).performClick();
                    return;
                }
            }
            list.scrollBy(0, 100);
            // Gives the looper 100 ms so the list lays out the rows scrolled in before they are
            // searched.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("no channel " + name);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text; a partial match
     * does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Moves the app's clock (its timers) on by the given seconds, then lets the network answers in. */
    private static void advance(int seconds) throws Exception {
        // First runs every task due within the given seconds of looper time. Then it gives
        // background threads ten rounds of 50 ms to deliver answers that post back to the main
        // looper.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls for up to 60 seconds of real time and idles the looper between checks, so posted
        // callbacks can change the condition.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Returns every recorded request whose host matches exactly and whose path contains pathPart;
     * an empty pathPart matches every request to that host.
     */
    private static List<Map<String, Object>> requests(String host, String pathPart) {
        return AppServer.requests().stream()
                .filter(r -> host.equals(r.get("host")) && path(r).contains(pathPart)).collect(Collectors.toList());
    }

    private static Map<String, Object> waitForRequest(String host, String pathPart) throws Exception {
        waitFor(() -> !requests(host, pathPart).isEmpty());
        // Returns the first match in the recorded list.
        return requests(host, pathPart).get(0);
    }

    private static String path(Map<String, Object> request) {
        // String.valueOf turns a missing path into "null" instead of throwing.
        return String.valueOf(request.get("path"));
    }

    private YandexMetrica.Event lastEvent(String name) {
        List<YandexMetrica.Event> events = YandexMetrica.events();
        // Searches newest-first, so the latest event of that name wins, and stops at eventsBefore;
        // returns null when the current test recorded none.
        for (int i = events.size() - 1; i >= eventsBefore; i--) {
            if (events.get(i).name.equals(name)) return events.get(i);
        }
        return null;
    }
}
