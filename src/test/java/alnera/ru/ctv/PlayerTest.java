/*
 * Drives MainActivity under Robolectric through whole player scenarios. Each scenario launches the
 * app, waits for the channel list, taps a row and waits for the ExoPlayer state before it checks
 * views, server requests and stored settings. The last two tests call the stream URL choice and
 * the EPG current-programme lookup directly. Waiting is done by polling: until and run move the
 * main looper clock forward in 50 ms steps and also sleep in real time, so answers produced on
 * other threads can arrive. The activity field is set by launch and read by every view, list and
 * player helper, so launch has to come first in each test.
 */
package alnera.ru.ctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import alnera.ru.ctv.Adapters.RecyclerProgramAdapter;
import alnera.ru.ctv.Fragments.ChannelsFragment;
import alnera.ru.ctv.Services.PlayerWindowService;
import alnera.ru.ctv.VideoPlayer.Fragments.VideoFragmentBase;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TimeEpg;
import stubs.server.AppServer;

/**
 * The player: from a tap on a channel of the list (the program started by Launcher, against
 * the server in stubs/), playback, its controls, the EPG, network changes and the floating window;
 * then the rules they rest on.
 */
@RunWith(AppTestRunner.class)
public class PlayerTest {

    /**
     * The text expected in epgInformation for a channel without a guide, where the player stores
     * and shows a day of placeholder hours instead.
     */
    private static final String NO_INFORMATION = "Информация о ТВ передаче отсутствует";

    /**
     * Holds the activity from the most recent launch, and the helpers read it on every call.
     */
    private MainActivity activity;

    // ---- the jobs, from a tap on a channel ----

    @Test
    public void tapPlaysTheChannelsHlsStream() {
        // The controller is kept so the test can later drive the lifecycle itself through stop and
        // destroy.
        ActivityController<?> controller = launch();
        Channel channel = listed(0);
        // tap also runs the looper for 100 ms so the work posted by the click is dispatched before
        // any waiting starts.
        tap(0);
        untilReady();
        assertEquals(channel.getUrl(), playing());
        assertTrue(player().getPlayWhenReady());
        assertTrue(requested("/hls/" + channel.getId() + "/index.m3u8"));
        // Checks that a media segment was fetched after the playlist: a path such as
        // "/hls/<id>/abc/-3.ts" matches, with a word segment, an optional minus sign and digits.
        assertTrue(AppServer.requests().stream().anyMatch(r -> String.valueOf(r.get("path")).matches("/hls/" + channel.getId() + "/\\w+/-?\\d+\\.ts")));
        assertEquals(channel.getName_ru(), text(R.id.programInformation));
        // READY builds the quality list from the stream's two renditions
        until("quality button", () -> view(R.id.buttonQuality).getVisibility() == View.VISIBLE);
        // The leading space is part of the button's text, so the comparison has to include it.
        assertEquals(" AUTO", text(R.id.buttonQuality));
        // sound only: the channel's sound URL, under the "sound only" panel
        view(R.id.sound_icon).performClick();
        until("sound only", () -> channel.getUrl_sound().equals(playing()) && player().getPlaybackState() == Player.STATE_READY);
        assertEquals(View.VISIBLE, view(R.id.soundLayoutMode).getVisibility());
        // the sound goes on in the background, and ends when the screen is closed
        Player sound = player();
        controller.pause().stop();
        // Still READY after pause and stop, which shows the sound keeps playing in the background.
        assertEquals(Player.STATE_READY, sound.getPlaybackState());
        controller.destroy();
        // IDLE after destroy shows the player was released together with the screen.
        assertEquals(Player.STATE_IDLE, sound.getPlaybackState());
    }

    @Test
    public void webChannelOpensInTheWebView() throws Exception {
        launch();
        String page = "https://stream.playlist.example/img/102.png";
        // The href field is set by reflection on the object that listed returns, which is the same
        // Channel the adapter holds, so the following tap sees the page.
        Field href = Channel.class.getDeclaredField("href");
        href.setAccessible(true);
        href.set(listed(1), page);
        tap(1);
        until("web player", () -> view(R.id.webPlayer).getVisibility() == View.VISIBLE);
        // The WebView is taken as the first child of the webPlayer container.
        WebView web = (WebView) ((ViewGroup) view(R.id.webPlayer)).getChildAt(0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, view(R.id.player_view).getVisibility());
        // In web mode no player is attached to player_view, so player() gives null.
        assertNull(player());
    }

    @Test
    public void arrowsKeysAndIconStripSwitchChannels() {
        launch();
        // The ids are read first so the test can work out the index of the last channel that the
        // wrap should reach.
        List<String> ids = ids();
        tap(0);
        untilReady();
        view(R.id.control_prev).performClick();                       // wraps to the last channel
        untilPlaying(ids.size() - 1);
        // From the last channel, D-pad right lands on index 0, so it acts as next and wraps as
        // well.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        untilPlaying(0);
        view(R.id.control_next).performClick();
        untilPlaying(1);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        untilPlaying(0);
        RecyclerView strip = (RecyclerView) view(R.id.recyclerIcons);
        // Waits for more than two bound icons, because the strip stays hidden or empty until the
        // player shows it.
        until("icon strip", () -> strip.getVisibility() == View.VISIBLE && strip.getChildCount() > 2);
        // The strip holds one icon for each channel in the list.
        assertEquals(ids.size(), strip.getAdapter().getItemCount());
        icon(strip, 2).performClick();
        untilPlaying(2);
        assertEquals(listed(2).getName_ru(), text(R.id.programInformation));
    }

    @Test
    public void lockQualityAndGestures() {
        Context context = ApplicationProvider.getApplicationContext();
        // Seeds the system brightness so the drag below starts from a known value; the expected
        // 24% depends on it.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 50);
        launch();
        String id = listed(0).getId();
        tap(0);
        untilReady();
        // lock: the controls go, the lock stays
        view(R.id.lockBtn).performClick();
        assertEquals(View.GONE, view(R.id.controllerPanel).getVisibility());
        // getCreatedFromResId tells which drawable the lock button now shows.
        assertEquals(R.drawable.lock, shadowOf(((ImageView) view(R.id.lockBtn)).getDrawable()).getCreatedFromResId());
        view(R.id.lockBtn).performClick();
        assertEquals(View.VISIBLE, view(R.id.controllerPanel).getVisibility());
        // quality: AUTO and the two renditions; the choice selects that rendition and is saved for the channel
        until("quality button", () -> view(R.id.buttonQuality).getVisibility() == View.VISIBLE);
        view(R.id.buttonQuality).performClick();
        ViewGroup list = (ViewGroup) view(R.id.quality_control);
        assertTrue(view(R.id.scroll_quality_root).isShown());
        // Three rows: AUTO first, then the two renditions.
        assertEquals(3, list.getChildCount());
        // Row 2 is the second rendition. It is saved as 2 for the channel, while the video track
        // selected is index 1, because AUTO takes row 0.
        list.getChildAt(2).performClick();
        assertEquals(2, (int) SettingsManager.loadQualityFromKey(context, id));
        assertFalse(view(R.id.scroll_quality_root).isShown());
        // Track selection is applied asynchronously, so the test polls until only track 1 is
        // selected.
        until("the low rendition alone", () -> selectedVideoTracks().equals("[1]"));
        // gestures: an upward drag on the right half raises the volume, on the left half the brightness
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // At 0.75 of the width the drag is on the right half, which controls the volume.
        drag(0.75f);
        // One short drag raises the music stream by exactly one step.
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(view(R.id.layoutSoundPanel).isShown());
        drag(0.25f);
        assertEquals("24%", text(R.id.textBrightness));
        // The window attribute agrees with the shown percentage: 24% is 0.24.
        assertEquals(0.24f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void sleepTimerSendsTheAppHomeAndBackLeavesThePlayer() {
        Context context = ApplicationProvider.getApplicationContext();
        // The timer is turned on and given a time that the 61 s advanced below has to pass.
        SettingsManager.setTimerFlag(context, true);
        SettingsManager.setTimerTime(context, 1);
        launch();
        tap(0);
        untilReady();
        // Cleared so the next started activity read below can only be the one the timer starts.
        shadowOf(activity).clearNextStartedActivities();
        // idleFor moves only the looper clock forward, so the timer fires without sleeping a real
        // minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The player is captured before back, since the player view may leave the screen.
        Player player = player();
        view(R.id.back_icon).performClick();
        run(200);
        assertEquals(View.GONE, activity.findViewById(R.id.player_container).getVisibility());
        assertTrue(activity.findViewById(R.id.all_channels_container).isShown());
        // Back pauses playback: play-when-ready is off on the same Player object.
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void epgIsLoadedStoredShownAndOpensOnDpadUp() {
        launch();
        Channel channel = listed(0);
        tap(0);
        untilReady();
        Context context = ApplicationProvider.getApplicationContext();
        until("programme shown", () -> text(R.id.epgInformation).length() > 0);
        // The guide request carries the channel id, the user's time zone and curdate=1. requested
        // matches by prefix, so any further query parameters are allowed.
        assertTrue(requested("/api/v1/epg?id=" + channel.getId() + "&tz=" + SettingsManager.UserTimeZone.getUserTimeZone(context) + "&curdate=1"));
        List<EpgProgramm> day = FileManager.loadEpgFromId(context, channel.getId());
        // current applies the same lookup the player uses to the stored day, so the expected index
        // agrees with what is shown.
        int now = current(day, SettingsManager.UserTimeZone.getUserMinutesTimeZone(context));
        assertTrue(now >= 0);
        assertEquals(day.get(now).getTitle(), text(R.id.epgInformation));
        // For example, with 10 programmes and now = 9, next stays 9 and the next line has to be
        // empty.
        int next = Math.min(now + 1, day.size() - 1);                  // the day's last programme has no next line
        String nextLine = text(R.id.epgNextInformation);
        assertTrue(next > now ? nextLine.contains(day.get(next).getTitle()) : nextLine.isEmpty());
        // D-pad up opens the day's programmes, scrolled to the current one; down/up move through them
        press(KeyEvent.KEYCODE_DPAD_UP);
        until("EPG panel", () -> view(R.id.containerEpg).isShown());
        // Gives the list time to scroll to the current programme before the visible positions are
        // read.
        run(200);
        RecyclerView programmes = (RecyclerView) view(R.id.recycler_program_list);
        RecyclerProgramAdapter adapter = (RecyclerProgramAdapter) programmes.getAdapter();
        assertEquals(day.size(), adapter.getItemCount());
        LinearLayoutManager layout = (LinearLayoutManager) programmes.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() <= now && now <= layout.findLastVisibleItemPosition());
        // The adapter's position marks the current programme as the highlighted row.
        assertEquals(now, adapter.getPosition());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(next, adapter.getPosition());
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_UP);
        // With now = 3 the sequence runs 4, 3, 2, which is next - 2. When now is the last
        // programme, down stays put and the two ups still give next - 2. max keeps the result at 0
        // near the start of the day.
        assertEquals(Math.max(next - 2, 0), adapter.getPosition());   // down stays on the day's last programme
    }

    @Test
    public void playerErrorChecksThePlaylistAgainAndNetworkChangesRerunTheQualityRule() {
        launch();
        Channel channel = listed(0);
        String url = channel.getUrl();
        // The URL is changed on the listed Channel object, so the player asks the server for a
        // playlist it does not have.
        channel.setUrl(url.replace("index.m3u8", "gone.m3u8"));
        // Cleared so request indexes count from this tap and first compares only these requests.
        AppServer.clearRequests();
        tap(0);
        until("playlist checked again", () -> first("/api/v3/playlist") >= 0);
        int error = first("/hls/" + channel.getId() + "/gone.m3u8");
        // The failing playlist request comes before the playlist check, showing the error
        // triggered that check.
        assertTrue(error >= 0 && error < first("/api/v3/playlist"));
        // Once the answer arrives the list holds new Channel objects, so identity shows the update
        // took place.
        until("list updated from the answer", () -> listed(0) != channel);
        // the checked playlist gives the channel's URL back, and the restart 2 s after the error plays it
        untilReady();
        assertEquals(url, playing());
        until("quality button", () -> view(R.id.buttonQuality).getVisibility() == View.VISIBLE);
        assertEquals(" AUTO", text(R.id.buttonQuality));
        // on a mobile network (and the default "low quality on mobile" setting) the low rendition is chosen
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments in order: detailed state, network type MOBILE, subtype 0, available, and
        // state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is what makes the player apply the quality rule again.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("the low rendition alone", () -> selectedVideoTracks().equals("[1]"));
        // Once a rendition is forced the button no longer reads AUTO.
        assertNotEquals(" AUTO", text(R.id.buttonQuality));
    }

    @Test
    public void floatingWindowPlaysTheChannelAndItsFullScreenButtonReturns() {
        ActivityController<?> controller = launch();
        tap(1);
        untilReady();
        shadowOf(activity).clearNextStartedActivities();
        // At this point overlays are not allowed, so the click opens the overlay permission screen
        // instead of the window.
        view(R.id.buttonImageInImage).performClick();                  // no overlay permission yet
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        view(R.id.buttonImageInImage).performClick();
        // The intent of the started service, which is used below to build it.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(PlayerWindowService.class.getName(), started.getComponent().getClassName());
        // Once the service starts, the app sends the user to the home screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        controller.pause().stop();                                      // the app went to the background
        // the system creates the service: an overlay window plays the channel
        PlayerWindowService service = Robolectric.buildService(PlayerWindowService.class, started).create().get();
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Picks the overlay among the views held by the window manager by its layout type.
        View window = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream().filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).findFirst().get();
        // With a null test, find returns the first PlayerView under the window.
        until("window playing channel 1", () -> listed(1).getUrl().equals(uri(find(window, PlayerView.class, null).getPlayer())));
        // its own icon strip switches the channel
        icon(find(window, RecyclerView.class, null), 0).performClick();
        until("window playing channel 0", () -> listed(0).getUrl().equals(uri(find(window, PlayerView.class, null).getPlayer())));
        // The window's player is captured before the full-screen button removes the window.
        Player windowPlayer = find(window, PlayerView.class, null).getPlayer();
        // its full-screen button brings MainActivity back, closes the window and stops the service
        find(window, ImageView.class, v -> ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.player_service_full).performClick();
        Intent back = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(window));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(Player.STATE_IDLE, windowPlayer.getPlaybackState());
        // Brings MainActivity back to the front, and it then plays the channel chosen in the
        // window.
        controller.restart().resume();                                  // MainActivity in front again
        untilPlaying(0);                                                // on the channel chosen in the window
    }

    @Test
    public void aspectModeIsStoredPerChannelAndWrapsAfterTheLast() {
        Context context = ApplicationProvider.getApplicationContext();
        launch();
        String first = listed(0).getId(), second = listed(1).getId();
        // Saved before the tap, so moving to the second channel loads mode 2.
        SettingsManager.saveScreenFromKey(context, second, 2);          // 16:9, chosen on an earlier visit
        tap(0);
        untilReady();
        PlayerView video = (PlayerView) view(R.id.player_view);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);   // mode 0 fills the view
        // Starting from mode 0, eleven clicks pass modes 1 to 10 and wrap back to 0, so there are
        // eleven modes in all.
        for (int i = 0; i < 11; i++) view(R.id.crop_icon).performClick();                  // modes 1..10, then 0
        assertEquals(0, (int) SettingsManager.loadScreenFromKey(context, first));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        view(R.id.crop_icon).performClick();                                                 // 4:3
        assertEquals(1, (int) SettingsManager.loadScreenFromKey(context, first));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, video.getResizeMode());
        // Mode 1 is 4:3: for a width of 1080 the height is 810.
        assertEquals(video.getLayoutParams().width * 3 / 4, video.getLayoutParams().height);
        view(R.id.control_next).performClick();
        untilPlaying(1);
        // The mode 2 saved earlier applies 16:9: for a width of 1080 the height is 607.
        assertEquals(video.getLayoutParams().width * 9 / 16, video.getLayoutParams().height);
        // with the proportion setting off, modes are neither saved nor loaded
        SettingsManager.saveProportionSettings(context, false);
        view(R.id.crop_icon).performClick();
        // The click changed the mode on screen but saved nothing, so the stored value is still 2.
        assertEquals(2, (int) SettingsManager.loadScreenFromKey(context, second));
        view(R.id.control_prev).performClick();
        untilPlaying(0);
        // Channel 0 has mode 1 stored, but loading is off too, so the view returns to mode 0 and
        // fills its width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
    }

    // ---- the rules the player rests on ----

    @Test
    public void streamUrlChoice() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The first channel has a plain URL, a sound URL and a CDN URL; the other two each leave
        // fields out.
        Channel channel = new Channel(new org.json.JSONObject("{\"id\":\"1\",\"url\":\"u\",\"url_sound\":\"s\",\"cdn\":\"c\"}"));
        Channel noCdn = new Channel(new org.json.JSONObject("{\"id\":\"2\",\"url\":\"u\"}"));
        Channel noUrl = new Channel(new org.json.JSONObject("{\"id\":\"3\",\"cdn\":\"c\"}"));
        Chooser chooser = new Chooser();
        assertEquals("u", chooser.url(null, channel));                 // no context: the plain URL
        assertEquals("u", chooser.url(context, channel));
        SettingsManager.Player.setUserCdn(context, true);
        assertEquals("c", chooser.url(context, channel));               // CDN setting and a CDN URL
        assertEquals("u", chooser.url(context, noCdn));
        chooser.soundOnly = true;
        assertEquals("s", chooser.url(context, channel));               // sound-only wins over the CDN
        chooser.soundOnly = false;
        SettingsManager.Player.setUserCdn(context, false);
        // A channel with no url while the CDN setting is off is expected to throw
        // NullPointerException.
        try {
            chooser.url(context, noUrl);
            throw new AssertionError("no URL must throw");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void currentProgrammeLookupAndItsEdges() {
        // The lookup works in Unix seconds.
        long now = System.currentTimeMillis() / 1000;
        String past = String.valueOf(now - 600), future = String.valueOf(now + 600);
        assertTrue(TimeEpg.itIsCurrentTimeProgram(past, future, "0"));
        // A programme counts as current from its first second, so a start equal to now is
        // accepted.
        assertTrue(TimeEpg.itIsCurrentTimeProgram(String.valueOf(now), future, "0"));        // from its first second
        assertFalse(TimeEpg.itIsCurrentTimeProgram(future, String.valueOf(now + 1200), "0"));
        assertFalse(TimeEpg.itIsCurrentTimeProgram(String.valueOf(now - 1200), past, "0"));
        // the user's minute offset shifts both ends: ended 10 minutes ago, on air with a 15-minute offset
        assertTrue(TimeEpg.itIsCurrentTimeProgram(String.valueOf(now - 1200), past, "15"));
        // A missing start gives false, not an exception.
        assertFalse(TimeEpg.itIsCurrentTimeProgram(null, future, "0"));
        // An offset that is not a whole number of minutes gives false.
        assertFalse(TimeEpg.itIsCurrentTimeProgram(past, future, "5.5"));
        // in the player: a stored day that has not begun yet is used as it is, its first programme shown as next
        Context context = ApplicationProvider.getApplicationContext();
        launch();
        String id = listed(0).getId();
        // first the start's own writes: the client settings set the zone flag before the playlist hash, and binding the
        // row downloads and stores this channel's guide
        until("the start's writes", () -> SettingsManager.PlaylistHash.getHash(context) != null
                && FileManager.loadEpgFromId(context, id) != null);
        List<EpgProgramm> later = new ArrayList<>();
        // A single programme that begins an hour from now and lasts an hour, so nothing is on air
        // yet.
        later.add(new EpgProgramm(now + 3600, now + 7200, "Позже", ""));
        FileManager.saveEpg(context, id, later);
        AppServer.clearRequests();
        // With the zone flag off the player keeps the stored day and does not fetch a new one.
        SettingsManager.UserTimeZone.setFlagChangeUserTimeZone(context, false);   // as on a later start in the same zone
        tap(0);
        until("next programme", () -> text(R.id.epgNextInformation).contains("Позже"));
        // Proves the stored day was used: no guide request was made for this channel after the
        // clear.
        assertFalse(requested("/api/v1/epg?id=" + id));
        // a channel without EPG is not asked for: a day of placeholder hours is stored and shown
        int noEpg = 0;
        while (listed(noEpg).getHasEpg()) noEpg++;
        String other = listed(noEpg).getId();
        icon((RecyclerView) view(R.id.recyclerIcons), noEpg).performClick();
        untilPlaying(noEpg);
        until("placeholders stored", () -> FileManager.loadEpgFromId(context, other) != null);
        // The placeholder day holds 24 entries, one for each hour.
        assertEquals(24, FileManager.loadEpgFromId(context, other).size());
        until("placeholder", () -> text(R.id.epgInformation).equals(NO_INFORMATION));
        assertFalse(requested("/api/v1/epg?id=" + other));
    }

    // ---- helpers ----

    /** A VideoFragmentBase whose URL choice a test can call, in sound-only mode or not. */
    private static final class Chooser extends VideoFragmentBase {
        /**
         * Copied into the inherited is_sound_mode on each call to url.
         */
        boolean soundOnly;

        /**
         * Sets the mode first so that getHlsVideo reads the wanted mode when it chooses the URL.
         */
        String url(Context context, Channel channel) {
            is_sound_mode = soundOnly;
            return getHlsVideo(context, channel);
        }
    }

    /** Lets the main looper and its clock run for ms (network answers come on other threads). */
    private static void run(long ms) {
        // Runs for wall-clock time. Each pass moves the looper clock 50 ms and sleeps 50 ms, so
        // run(100) is about two passes.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        // A last idle runs any tasks that fell due during the final sleep.
        ShadowLooper.idleMainLooper();
    }

    private static void until(String what, BooleanSupplier condition) {
        // Allows 60 s of real time. The condition is checked before each pass, so one that already
        // holds returns without moving the clock.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns the interruption into an unchecked exception so the helpers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<?> launch() {
        // Called before the launch so the app's first requests find the server running.
        AppServer.startOnce();
        ActivityController<?> controller;
        try {
            controller = Launcher.launch();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        activity = (MainActivity) controller.get();
        // Waits for more than two rows, which the tests' indexes 0 to 2 need.
        until("channel list", () -> {
            RecyclerView list = activity.findViewById(R.id.all_channels_container).findViewById(R.id.recyclerChannels);
            return list != null && list.getChildCount() > 2;
        });
        return controller;
    }

    private ChannelList channelList() {
        // The channel list is read from the adapter of the fragment in all_channels_container.
        ChannelsFragment fragment = (ChannelsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.all_channels_container);
        return fragment.getChannelsAdapter().getChannelList();
    }

    private List<String> ids() {
        return channelList().getIds();
    }

    private Channel listed(int index) {
        ChannelList list = channelList();
        // The list maps id to Channel; the index picks an id from the ordered ids and then looks
        // up that channel.
        return list.getChannelList().get(list.getIds().get(index));
    }

    /** A tap on the channel's row of the list. */
    private void tap(int index) {
        RecyclerView list = activity.findViewById(R.id.all_channels_container).findViewById(R.id.recyclerChannels);
        // Index means the child position in the RecyclerView, which matches the list position only
        // while the list has not scrolled.
        list.getChildAt(index).findViewById(R.id.rootView).performClick();
        run(100);
    }

    private void press(int key) {
        // Calls onKeyDown directly rather than dispatching the event, then runs the looper for 100
        // ms.
        activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        run(100);
    }

    /** A vertical drag upwards at the given fraction of the player's width. */
    private void drag(float xFraction) {
        View frame = view(R.id.frame_player);
        // Coordinates come from the display size, not the frame's own size.
        float x = frame.getResources().getDisplayMetrics().widthPixels * xFraction;
        float y = frame.getResources().getDisplayMetrics().heightPixels * 0.3f;   // clear of the arrows
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves up by a tenth of y: for a height of 1920, y is 576 and the finger ends at 518.4.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - y / 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y - y / 10, 0));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Player player() {
        PlayerView view = activity.findViewById(R.id.player_view);
        // Gives null when the activity has no player view.
        return view == null ? null : view.getPlayer();
    }

    private String playing() {
        return uri(player());
    }

    private static String uri(Player player) {
        // Gives null when there is no player or nothing is loaded; otherwise the URI of the
        // current item as a string.
        return player == null || player.getCurrentMediaItem() == null ? null : player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** The selected tracks of the player's video group, e.g. "[1]". */
    private String selectedVideoTracks() {
        List<Integer> selected = new ArrayList<>();
        for (Tracks.Group group : player().getCurrentTracks().getGroups()) {
            // The type check is part of the loop condition, so groups that are not video
            // contribute nothing.
            for (int i = 0; group.getType() == C.TRACK_TYPE_VIDEO && i < group.length; i++) {
                if (group.isTrackSelected(i)) selected.add(i);
            }
        }
        return selected.toString();
    }

    /** The channel's icon in an icon strip. */
    private static View icon(RecyclerView strip, int position) {
        // Scrolls first so the holder for that position gets bound, then waits for it.
        strip.scrollToPosition(position);
        until("icon " + position, () -> strip.findViewHolderForAdapterPosition(position) != null);
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.channelIcon);
    }

    /** The first view of the type under root that matches (any, when test is null). */
    private static <T extends View> T find(View root, Class<T> type, Predicate<View> test) {
        // Depth-first search in pre-order: the root is tested before its children, so the
        // outermost match wins.
        if (type.isInstance(root) && (test == null || test.test(root))) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, test);
            if (found != null) return found;
        }
        return null;
    }

    private void untilReady() {
        until("player ready", () -> player() != null && player().getPlaybackState() == Player.STATE_READY);
    }

    private void untilPlaying(int index) {
        String url = listed(index).getUrl();
        until("channel " + index + " playing", () -> player() != null && url.equals(playing()) && player().getPlaybackState() == Player.STATE_READY);
    }

    private static boolean requested(String pathAndQuery) {
        return first(pathAndQuery) >= 0;
    }

    /** Index of the first request to the server whose path and query start so; -1 when none. */
    private static int first(String pathAndQuery) {
        List<Map<String, Object>> requests = AppServer.requests();
        for (int i = 0; i < requests.size(); i++) {
            String query = String.valueOf(requests.get(i).get("query"));
            // The query is appended after "?" unless it is empty or "null", which is what
            // String.valueOf gives for a missing query.
            if ((requests.get(i).get("path") + (query.isEmpty() || "null".equals(query) ? "" : "?" + query)).startsWith(pathAndQuery)) return i;
        }
        return -1;
    }

    /** Index of the programme on air now, by the lookup the player uses; -1 when none. */
    private static int current(List<EpgProgramm> day, String minutes) {
        for (int i = 0; i < day.size(); i++) {
            // Returns the first programme the lookup accepts, so if programmes overlapped the
            // earliest listed would be chosen.
            if (TimeEpg.itIsCurrentTimeProgram(day.get(i).getTimestart(), day.get(i).getTimestop(), minutes)) return i;
        }
        return -1;
    }
}
