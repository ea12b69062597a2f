/*
 * Drives the whole app against the local AppServer, switched to the "ads" client-settings variant,
 * to check how the ad queue is parsed, loaded in order, shown as pre-roll and post-roll, refused
 * for a subscription, for skip-first or for the timeout, and narrowed on a TV. Each test calls
 * launch(), which starts the app through Launcher and waits until the client settings are stored.
 * tap() opens a channel row, and until() advances the main looper's clock while polling a
 * condition. Assertions read the metrics library's events from firstEvent onward and the server's
 * request log, which setup clears. The after-hook tears the activity down and restores the default
 * variant and purchases, because the server and the billing state outlive this class.
 */
package alnera.ru.ctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.yandex.metrica.YandexMetrica;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import alnera.ru.datachannels.AdsBeat;
import alnera.ru.datachannels.DataAds;
import alnera.ru.mathlibrary.SettingsManager;
import stubs.server.AppServer;

/**
 * The running program's ads, against the app's server with ads in its client settings
 * (variant "ads"). That queue, in order: IMA (the served SDK gets no answer here: the loader's
 * timeout ends it), myTarget (the stand-in has no ad service: no ad), the AdFox interstitial (its
 * block id in the code is a placeholder, which the stand-in refuses), then the AdFox video block 10,
 * which loads from the server's VMAP and VAST and plays.
 */
@RunWith(AppTestRunner.class)
public class AdsTest {

    /**
     * Size of the metrics event list when the test began; events() reads only from this index on,
     * so reports left by earlier tests never match.
     */
    private int firstEvent;
    private ActivityController<?> controller;
    private MainActivity activity;

    @Before
    public void serverWithAds() {
        // AppTestRunner keeps the server's classes outside Robolectric's per-test loader, so one
        // server serves the whole run. It is started once, and only its variant and request log
        // are reset for each test.
        AppServer.startOnce();
        AppServer.setClientSettingsVariant("ads");
        // Clearing the log means requested() sees only this test's traffic.
        AppServer.clearRequests();
        firstEvent = YandexMetrica.events().size();
    }

    @After
    public void back() {
        // The controller is null when launch() threw before assigning it.
        if (controller != null) controller.pause().stop().destroy();
        // Runs whatever the teardown posted before the media router's global state is reset.
        shadowOf(Looper.getMainLooper()).idle();
        // The player's cast button bound the media-router library's global to this test's framework router.
        androidx.mediarouter.media.MediaRouter.resetGlobalRouter();
        // The server and the billing purchases are shared with later test classes, so both go back
        // to their defaults here. The purchases are set with no SKUs, which undoes
        // aBoughtSubscription's purchase.
        AppServer.setClientSettingsVariant("default");
        BillingClient.testSetPurchasedSkus();
    }

    @Test
    public void adConfigIsParsedFromClientSettingsAndDrivesTheQueue() throws Exception {
        launch();
        // The main list pairs each SDK name with a block type by index: ima/1, mytarget/1,
        // adfox/1, adfox/10 and google/1. Entry four is the video block 10.
        DataAds main = SettingsManager.DataLoadAds.loadMainDataAds(activity);
        assertEquals(Arrays.asList("ima", "mytarget", "adfox", "adfox", "google"), main.getTypeSdkList());
        assertEquals(Arrays.asList(1, 1, 1, 10, 1), main.getTypeBlockList());
        // The first entry's URL keeps its advertiser_id parameter with an empty value at the end.
        assertEquals("https://ads.playlist.example/ads/vast.xml?slot=preroll&os=android&bundle=alnera.ru.ctvshka&advertiser_id=",
                main.getUrlList().get(0));
        DataAds target = SettingsManager.DataLoadAds.loadTargetDataAds(activity);
        // Targeted entries carry, for each entry, a list of channel ids; here there is one entry
        // for channel 102.
        assertEquals(Collections.singletonList(Collections.singletonList("102")), target.getChannels_ids());
        assertEquals("https://ads.playlist.example/ads/vast.xml?slot=target&bundle=alnera.ru.ctvshka", target.getUrlList().get(0));
        assertEquals(Collections.singletonList(35), SettingsManager.DataLoadAds.loadMid35DataAds(activity).getTypeBlockList());
        AdsBeat beat = SettingsManager.DataLoadAds.loadDataAdsBeat(activity);
        // Beat sounds are looked up per channel id (101 here), with a default entry for every
        // other channel.
        assertTrue(beat.getAdsBeatsChannelList().get("101").getLink_sound().endsWith("slot=beat-sound-101"));
        assertTrue(beat.getDefaultAdsBeat().getLink_sound().endsWith("slot=beat-sound"));
        assertEquals(Collections.singletonList("103"), SettingsManager.DataLoadAds.loadDataAdsMidrollChannels(activity));
        // The 5000 ms ad timeout is the figure the two playback tests below rely on.
        assertEquals(5000, SettingsManager.loadAdsTimeOut(activity));
        assertFalse(SettingsManager.loadAdsIsFirst(activity));
        // The first request reported is for stub-hyperaudience:1, the queue's first entry, ima.
        until("the first queue entry requested", () -> adEvents().contains("запрошен=stub-hyperaudience:1"));
    }

    @Test
    public void eachEntryLoadsInTurnThePrerollPlaysThenTheChannelAndAPostRollRunsOnLeaving() throws Exception {
        // Entries 1 to 3 end with no ad, and entry 4, the video block, loads.
        launch();
        until("the AdFox video loaded", () -> adEvents().contains("получен=stub:4"));
        // The four requests must appear in queue order, each one after the previous has finished.
        assertInOrder(adEvents(), "запрошен=stub-hyperaudience:1", "запрошен=stub:2", "запрошен=stub:3", "запрошен=stub:4");
        for (String failed : new String[]{"stub-hyperaudience:1", "stub:2", "stub:3"}) {
            assertTrue(adEvents().contains("нет рекламы=" + failed));
        }
        // The video block takes two requests, the VMAP first and then the VAST with the p1 and p2
        // query parameters. requested() matches the path and query exactly.
        assertTrue(requested("/ads/vmap.xml?slot=adfox") && requested("/ads/vast.xml?slot=adfox&p1=cmilp&p2=gmjh"));

        // Opening row 0 shows the loaded pre-roll at once, so its container is visible after the
        // tap's single idle.
        tap(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_adfox_yandex_ads_container).getVisibility());
        until("the pre-roll played to its end", () -> adEvents().contains("досмотр 100%=stub:4")
                && activity.findViewById(R.id.video_adfox_yandex_ads_container).getVisibility() == View.GONE);
        // The media playlist for the ad is fetched from the server during playback.
        assertTrue(requested("/ads/ad.m3u8?slot=adfox"));
        // The position report says pre, and the 25% and 100% watch reports follow in that order.
        assertInOrder(adEvents(), "положение блока=пре", "досмотр 25%=stub:4", "досмотр 100%=stub:4");
        // The channel counts as started once its first viewing-start event is recorded.
        until("the channel started", () -> events("Старт просмотра").length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_container).getVisibility());

        // After a show, the queue loads again, which is the second "получен=stub:4". The real
        // clock must also pass the 5000 ms timeout since getAdsTime, or the post-roll would be
        // refused as in the timeout test. until() sleeps 50 ms a turn, so this takes at least
        // about 100 turns.
        until("the queue loaded the next ad and the ad timeout passed", () -> count(adEvents(), "получен=stub:4") == 2
                && System.currentTimeMillis() - SettingsManager.getAdsTime(activity) > 5000);
        // Leaving the channel opens the post-roll slot.
        activity.onBackPressed();
        until("the post-roll played and the player closed", () -> adEvents().contains("положение блока=пост")
                && activity.findViewById(R.id.player_container).getVisibility() == View.GONE);
        // Two complete views, one pre-roll and one post-roll.
        assertEquals(2, count(adEvents(), "досмотр 100%=stub:4"));
    }

    @Test
    public void interstitialsAndBannersLoadAndAnInterstitialShowsAtTheChannelOpen() throws Exception {
        AppServer.setClientSettingsVariant("ads-interstitials");
        launch();
        // The AdFox block id in the code is a placeholder, which the stand-in refuses: a block the server serves.
        Object manager = field(activity, "advertManager");
        ((com.yandex.mobile.ads.InterstitialAd) field(manager, "adFoxInterstitial"))
                .setBlockId("https://ads.playlist.example/ads/vast.xml?slot=interstitial");
        // With no network, the Google interstitial (stub:5) reports no ad. The AdFox interstitial
        // (stub:3) loads from the block id set just above.
        until("the Google interstitial failed offline, the AdFox one loaded", () -> adEvents().contains("нет рекламы=stub:5")
                && adEvents().contains("получен=stub:3"));
        // A banner that answers no ad has its row hidden.
        until("both banners answered no ad and were hidden", () ->
                activity.findViewById(R.id.relative_layout_google_banner).getVisibility() == View.GONE
                        && activity.findViewById(R.id.relative_layout_yandex_banner).getVisibility() == View.GONE);

        tap(0);
        // The banner row is hidden as soon as a channel opens.
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_banners_view).getVisibility());
        // The interstitial's show is followed by a reload of the queue, which is why stub:5 is
        // requested a second time.
        until("the interstitial shown, then the queue loading again", () -> adEvents().contains("тип блока=межстранич")
                && count(adEvents(), "запрошен=stub:5") == 2);
        // The interstitial's report pairs the block with the channel's name and id.
        assertTrue(adEvents().contains("stub:3=Первый тестовый:101"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_container).getVisibility());
        activity.onBackPressed();
        until("the list with its banner row back", () -> activity.findViewById(R.id.player_container).getVisibility() == View.GONE);
        // Back on the list, the banner row is shown again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_banners_view).getVisibility());
    }

    @Test
    public void aBoughtSubscriptionReportedByBillingShowsNoAds() throws Exception {
        // The purchase is set before launch, so billing reports the subscription when the app
        // starts.
        BillingClient.testSetPurchasedSkus("sku_month_ctvshka");
        launch();
        tap(0);
        until("the pre-roll slot refused for the subscription", () -> adEvents().contains("причина=подписка"));
        activity.onBackPressed();
        // The post-roll slot is refused for the same reason, making two refusals in all.
        until("the post-roll slot refused too", () -> count(adEvents(), "причина=подписка") == 2);
        // No ad is requested at all while subscribed, and the video block's VMAP is never fetched.
        assertFalse(adEvents().contains("запрошен"));
        assertFalse(requested("/ads/vmap.xml?slot=adfox"));
        // Both the ads menu item and the banner row are hidden for a subscriber.
        assertEquals(View.GONE, activity.findViewById(R.id.menuAds).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_banners_view).getVisibility());
    }

    @Test
    public void skipFirst_theFirstChannelOpenedGetsNoPreroll() throws Exception {
        AppServer.setClientSettingsVariant("ads-skip");
        launch();
        // The video is loaded first, so the refusal that follows comes from skip-first and not
        // from a missing ad.
        until("the AdFox video loaded", () -> adEvents().contains("получен=stub:4"));
        tap(0);
        until("the slot reported as not allowed", () -> adEvents().contains("причина=запрещен показ"));
        assertEquals(View.GONE, activity.findViewById(R.id.video_adfox_yandex_ads_container).getVisibility());
        // No show report exists at all.
        assertFalse(adEvents().contains("показан"));
    }

    @Test
    public void timeout_noSlotOpensUntilTheTimeoutHasPassedSinceTheLastAd() throws Exception {
        launch();
        until("the AdFox video loaded", () -> adEvents().contains("получен=stub:4"));
        tap(0);
        // Back is pressed and row 0 is tapped again straight after the pre-roll. Both moments fall
        // within 5000 ms of that ad, so both slots are refused with the timeout reason and only
        // one show is counted.
        until("the pre-roll played", () -> activity.findViewById(R.id.video_adfox_yandex_ads_container).getVisibility() == View.GONE);
        activity.onBackPressed();
        tap(0);
        until("post-roll and pre-roll refused", () -> count(adEvents(), "причина=таймаут") == 2);
        assertEquals(1, count(adEvents(), "показан"));
    }

    @Test
    public void tv_theQueueTakesOnlyImaTvEntriesAndAChannelItsTargetedOnesFirst() throws Exception {
        // The UI mode is set to television before launch, so the queue is built for a TV.
        shadowOf((UiModeManager) ApplicationProvider.getApplicationContext().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        launch();
        // On a TV only the ima_tv entry stays in the main queue.
        assertEquals(Collections.singletonList("ima_tv"), SettingsManager.DataLoadAds.loadMainDataAds(activity).getTypeSdkList());
        until("the TV entry requested and timed out", () -> adEvents().contains("нет рекламы=stub:6"));
        // Opening the second row makes its channel's targeted entry (stub:8) the next request.
        tap(1);
        until("the channel's targeted entry requested", () -> adEvents().contains("запрошен=stub:8"));
        // None of the phone entries or the video block's VMAP is ever requested on a TV.
        assertFalse(adEvents().contains("stub:2") || adEvents().contains("stub:4") || requested("/ads/vmap.xml?slot=adfox"));
    }

    /**
     * Starts the app through Launcher, as a device would. It then waits until both the main ad
     * list and the playlist hash are stored, because they arrive on different threads.
     */
    private void launch() throws Exception {
        controller = Launcher.launch();
        activity = (MainActivity) controller.get();
        // the ad lists are stored on the main thread, the rest of the answer on the download's thread, the playlist hash last
        until("client settings parsed", () -> SettingsManager.DataLoadAds.loadMainDataAds(activity) != null
                && SettingsManager.PlaylistHash.getHash(activity) != null);
    }

    private void tap(int channel) throws Exception {
        // Rows appear asynchronously, so it waits until the list has a child at that index before
        // clicking it.
        until("the channel list shown", () -> activity.findViewById(R.id.recyclerChannels) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerChannels)).getChildCount() > channel);
        ((RecyclerView) activity.findViewById(R.id.recyclerChannels)).getChildAt(channel).performClick();
        // Runs the work that the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock 200 ms ahead a turn, until the condition holds (2 min at most). */
    private void until(String what, BooleanSupplier condition) throws Exception {
        // The condition is checked before each turn, so a condition that already holds costs no
        // idling. 2400 turns of 50 ms real sleep give the two-minute limit; the looper's clock
        // moves 200 ms a turn, 480 s in all.
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The looper clock is virtual. The real sleep gives download threads and the server
            // time to answer.
            Thread.sleep(50);
        }
        // The failure message lists the ad reports seen so far.
        assertTrue("timed out waiting for: " + what + "; ad reports:\n" + adEvents(), condition.getAsBoolean());
    }

    /** The ad reports of this test (AppMetrica stand-in), in order. */
    private String adEvents() {
        // Prefix of the metrics event name that carries ad reports.
        return events("Показ рекламы");
    }

    private String events(String name) {
        List<YandexMetrica.Event> events = YandexMetrica.events();
        StringBuilder out = new StringBuilder();
        // Each matching event's attributes go on their own line, so contains() and count() can
        // search one string.
        for (YandexMetrica.Event e : events.subList(firstEvent, events.size())) {
            if (e.name.startsWith(name)) out.append(e.attributes).append('\n');
        }
        return out.toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static boolean requested(String pathAndQuery) {
        for (Map<String, Object> r : AppServer.requests()) {
            String query = (String) r.get("query");
            // Rebuilds "path?query", adding "?" only when the query is not empty, and compares it
            // exactly, so parameter order matters.
            if ((r.get("path") + (query.isEmpty() ? "" : "?" + query)).equals(pathAndQuery)) return true;
        }
        return false;
    }

    private static int count(String text, String part) {
        // Pattern.quote makes characters such as "?" and "=" literal, and limit -1 keeps trailing
        // empty parts. For example, text "xAyA" split on "A" gives ["x","y",""], so the count is
        // 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static void assertInOrder(String text, String... parts) {
        int at = 0;
        for (String part : parts) {
            // Each search starts at the previous match's start, so the parts must appear in the
            // given order of their start positions.
            at = text.indexOf(part, at);
            assertTrue(part + " missing or out of order in\n" + text, at >= 0);
        }
    }
}
