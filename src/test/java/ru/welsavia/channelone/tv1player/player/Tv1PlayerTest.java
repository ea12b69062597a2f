/*
 * Drives the live player fragment end to end under Robolectric against the local AppServer. Each
 * test calls play() to put the fragment into a Host activity through PlayerLiveFragmentBuilder. It
 * then polls with until() or run(), which advance the main looper while the server's replies
 * arrive on other threads. The listeners set in play() store the player API in player and add
 * timezone, error and dialog-button entries to events. Tests check those entries along with the
 * server's request record, which device() empties before each test. exo() and dialog() reach the
 * player and the message dialog through the fragment's views and its fragment manager.
 */
package ru.welsavia.channelone.tv1player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import alnera.ru.ctv.AppTestRunner;
import alnera.ru.ctv.R;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.util.QualitySettingRepo;
import stubs.server.AppServer;
import stubs.server.Json;

/**
 * The player library tv1player: its live player fragment, put into a host activity as the
 * README's example does (VideoFragment's Valvoro branch), against the server in stubs/.
 */
@RunWith(AppTestRunner.class)
public class Tv1PlayerTest {

    /**
     * Tests append a channel id, so the first request the fragment makes is
     * /tv1/config?channel=ID, which the playback test checks among the requested paths.
     */
    private static final String CONFIG = "https://main.playlist.example/tv1/config?channel=";

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time. Tests only
     * check membership, never order.
     */
    private final List<String> events = new ArrayList<>();
    private Host activity;
    private ValvoroTVPlayerFragment fragment;
    /**
     * Stays null until onInitValvoroTVPlayer runs, which is why untilReady and the blackout wait
     * check it before using it.
     */
    private ValvoroTvPlayerApi player;

    /** The host: an activity with a container for the player. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate so the AppCompat machinery and the views
            // inflated later use the app's theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // This id must match the container that play() targets in replace(); otherwise the
            // fragment transaction has no place to go.
            container.setId(R.id.frame_layout_valvoro_container);
            setContentView(container);
        }
    }

    /** A device's H.264 decoder, so that the stream's renditions count as playable; the server's record emptied. */
    @Before
    public void device() {
        // startOnce is idempotent, so every test shares one server. Clearing its record lets
        // requested(), requests() and tracked() see only this test's traffic.
        AppServer.startOnce();
        AppServer.clearRequests();
        // A Baseline 3.1 decoder with a 1280x720 format covers both renditions the server
        // advertises in its master playlist (128x96 and 64x48).
        CodecProfileLevel baseline = new CodecProfileLevel();
        baseline.profile = CodecProfileLevel.AVCProfileBaseline;
        baseline.level = CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720))
                        .setProfileLevels(new CodecProfileLevel[]{baseline})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
    }

    // ---- the jobs ----

    @Test
    public void livePlaybackOnTheOrbitOfTheTimeZone() {
        play(CONFIG + "101");
        untilReady();
        // Europe/Samara (UTC+4) gets the channel's UTC+4 orbit: its stream list, with the session
        String uri = exo().getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue(uri, uri.matches("https://stream\\.playlist\\.example/hls/101/index\\.m3u8\\?tz=4&s=\\w+"));
        // Each entry is checked as a prefix of path plus query, so extra parameters after these
        // are allowed. Request order is not checked.
        for (String path : new String[]{"/tv1/config?channel=101", "/tv1/proxy-type", "/tv1/session",
                "/tv1/streams?channel=101&orbit=4", "/tv1/ads?channel=101", "/tv1/epg?channel=101&orbit=4"}) {
            assertTrue(path, requested(path));
        }
        assertTrue(events.contains("timezone Europe/Samara"));
        // no ad from the ad module: the pre-roll slot ends empty and the main stream plays
        assertTrue(events.contains("error ADVERT"));
        assertTrue(exo().isPlaying());
        // the live controls: the app's layout, showing its play state when touched (a rebuffer hides the buttons till then)
        View controls = fragment.requireView().findViewById(R.id.live_stream_controls);
        assertNotNull(controls.findViewById(R.id.showListButton));
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough for the controls to show the pause button here.
        controls.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, controls.findViewById(R.id.pause_button).getVisibility());
        // the channel
        assertEquals("Первый тестовый", player.getTitle());
    }

    @Test
    public void controls() {
        play(CONFIG + "102");
        untilReady();
        PlayerView view = fragment.requireView().findViewById(R.id.player_view);
        // Resize mode 1 is what onInitValvoroTVPlayer set through setPlayerViewFillType(1). In
        // ExoPlayer's AspectRatioFrameLayout this is RESIZE_MODE_FIXED_WIDTH.
        assertEquals(1, view.getResizeMode());
        // pause and resume
        player.pause();
        // Pausing is checked at once. Resuming is awaited, because playback has to become ready
        // again before isPlaying turns true.
        assertEquals(VideoPlayer.State.PAUSED, player.getState());
        assertFalse(exo().getPlayWhenReady());
        player.resume();
        until("playing again", () -> exo().isPlaying() && player.getState() == VideoPlayer.State.STARTED);
        // the video panel: shown while playing, hidden 3 s later, shown again by a touch
        View controls = fragment.requireView().findViewById(R.id.live_stream_controls);
        View panel = controls.findViewById(R.id.seek_bar_panel);
        // run(3500) moves the looper about 3.5 s in 50 ms steps, which is past the panel's 3 s
        // hide delay.
        run(3500);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        long t = SystemClock.uptimeMillis();
        // DOWN followed by UP 10 ms later forms a tap, which shows the panel again.
        controls.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        controls.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // quality: automatic and the stream's two renditions; the choice limits the video to it
        controls.findViewById(R.id.qualityButton).performClick();
        run(200);
        AlertDialog dialog = (AlertDialog) dialog();
        // Three rows: automatic first, then the two renditions. Position 2 is the 64x48 one,
        // listed as "48p".
        assertEquals(3, dialog.getListView().getCount());
        assertEquals("48p", dialog.getListView().getItemAtPosition(2));
        // The item click only selects the row; the positive button confirms the choice, which is
        // then saved in QualitySettingRepo.
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(200);
        assertEquals("48p", QualitySettingRepo.INSTANCE.getSavedQuality().getQuality());
        assertEquals(48, exo().getTrackSelectionParameters().maxVideoHeight);
        // In each video group, index 1 must be the 48-pixel track and index 0 unselected. This
        // relies on the high rendition coming first in the group.
        until("the low rendition alone", () -> exo().getCurrentTracks().getGroups().stream().filter(g -> g.getType() == C.TRACK_TYPE_VIDEO)
                .allMatch(g -> g.isTrackSelected(1) && !g.isTrackSelected(0) && g.getTrackFormat(1).height == 48));
        // stop, as the host does while its own ad plays: the player is released
        player.stop();
        // After stop the PlayerView no longer holds a player, so exo() would return null from here
        // on.
        assertNull(view.getPlayer());
        assertEquals(VideoPlayer.State.IDLE, player.getState());
        // The release event is sent to the tracker asynchronously, so it is awaited rather than
        // asserted at once.
        until("the tracker's release", () -> !tracked("/tv1/track", "release").isEmpty());
    }

    @Test
    public void blackoutAndHeartbeats() throws Exception {
        // channel 104 may not be shown in RU: its day is a blackout, with the default message
        play(CONFIG + "104");
        // player is checked for null because the RESTRICTION state may come before the init
        // callback has stored the API.
        until("the blackout", () -> player != null && player.getState() == VideoPlayer.State.RESTRICTION);
        run(200);
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.blackout_default_message).getVisibility());
        assertTrue(requested("/tv1/restrictions?channel=104&orbit=0"));
        // the heartbeats go on, at the config's URLs and periods: 30 s and 60 s
        until("blackout tracked and first heartbeats", () -> !tracked("/tv1/track", "blackout_start").isEmpty()
                && !tracked("/tv1/track", "heartbeat").isEmpty() && !tracked("/tv1/tns", "heartbeat_tns").isEmpty());
        int beats = tracked("/tv1/track", "heartbeat").size(), tns = tracked("/tv1/tns", "heartbeat_tns").size();
        // The looper advances 150 × 500 ms = 75 s, with 10 ms of real sleep per step so network
        // threads can send. At periods of 30 s and 60 s, that gives 2 more heartbeats and 1 more
        // TNS heartbeat.
        for (int k = 0; k < 150; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            sleep(10);
        }
        // Gives the last sends time to reach the server before counting.
        run(500);
        assertEquals(beats + 2, tracked("/tv1/track", "heartbeat").size());
        assertEquals(tns + 1, tracked("/tv1/tns", "heartbeat_tns").size());
        // with the stream type, and the programme that the EPG has at the stream time (none in a programme's first second)
        Map<String, String> beat = tracked("/tv1/track", "heartbeat").get(beats);
        assertEquals("BLACKOUT", beat.get("stream_type"));
        long streamTime = Long.parseLong(beat.get("stream_time"));
        // Reads the same EPG the player got, directly from the server, and looks for a programme
        // strictly containing stream_time. When stream_time equals a begin_ts, nothing matches and
        // both IDs are expected to be null.
        Optional<Map<String, Object>> programme = Json.arr(Json.obj(Json.parse(get("https://main.playlist.example/tv1/epg?channel=104&orbit=0")))
                .get("programmes")).stream().map(Json::obj)
                .filter(p -> ((Number) p.get("begin_ts")).longValue() < streamTime && streamTime < ((Number) p.get("end_ts")).longValue())
                .findFirst();
        assertEquals(programme.map(p -> String.valueOf(p.get("id"))).orElse(null), beat.get("program_id"));
        assertEquals(programme.map(p -> String.valueOf(p.get("project_id"))).orElse(null), beat.get("project_id"));
    }

    @Test
    public void configErrorDialog() {
        // a config URL that fails: the error dialog, whose buttons reach the host's listener
        play("https://main.playlist.example/tv1/missing");
        until("error dialog", () -> dialog() != null);
        assertTrue(events.contains("error REMOTE_CONFIG"));
        TextView message = dialog().findViewById(android.R.id.message);
        // Only the " (2)" ending of the message is checked, not its wording.
        assertTrue(message.getText().toString().endsWith(" (2)"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertTrue(events.contains("positive"));
        until("asked again, error again", () -> dialog() != null && requests("/tv1/missing") == 2);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertTrue(events.contains("negative"));
        assertFalse(activity.isFinishing());
    }

    // ---- the README's example ----

    private void play(String configUrl) {
        // The SDK is initialised with the application before any fragment is built, on every call.
        ValvoroSDK.init(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume so the fragment transaction
        // below can commit.
        activity = Robolectric.buildActivity(Host.class).setup().get();

        PlayerLiveFragmentBuilder builder = new PlayerLiveFragmentBuilder();
        builder.buildWithRemoteConfig(configUrl);
        // The fixed zone Europe/Samara makes the fragment ask for orbit 4 for channel 101,
        // whatever the JVM's default time zone is.
        builder.setTimezone("Europe/Samara");
        builder.addCustomControlsResource(R.layout.media_controller_valvoro);
        builder.setCloseFragmentWhenExitPressed(false);
        fragment = builder.getResult();
        fragment.configurePaddings(0, 0);
        fragment.setDialogButtonListener(new DialogButtonListener() {
            @Override
            public void onCancelPressed() {
                events.add("cancel");
            }

            @Override
            public void onPositivePressed() {
                events.add("positive");
            }

            @Override
            public void onNegativePressed() {
                events.add("negative");
            }
        });
        fragment.setCloseActivityOnRelease(false);
        // Only the three callbacks the tests need are overridden; the rest keep the empty
        // listener's behaviour.
        fragment.setValvoroTVPlayerListener(new EmptyValvoroTvPlayerListener() {
            @Override
            public void onInitValvoroTVPlayer(ValvoroTvPlayerApi api) {
                player = api;
                // The fill type is set once the player exists; the controls test reads it back as
                // resize mode 1.
                fragment.setPlayerViewFillType(1);
            }

            @Override
            public void onTimezoneChanged(String timezone) {
                events.add("timezone " + timezone);
            }

            @Override
            public void onErrorValvoroTVPlayer(String message, VideoPlayer.ErrorCode code, boolean fatal) {
                events.add("error " + code);
            }
        });
        // run(100) after the commit lets the transaction and the first view creation run on the
        // main looper.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout_valvoro_container, fragment).commitAllowingStateLoss();
        run(100);
    }

    // ---- helpers ----

    private Player exo() {
        // requireView throws if the fragment has no view yet. getPlayer returns null after the
        // player is released.
        PlayerView view = fragment.requireView().findViewById(R.id.player_view);
        return view.getPlayer();
    }

    private void untilReady() {
        until("READY", () -> player != null && exo() != null && exo().getPlaybackState() == Player.STATE_READY && exo().isPlaying());
    }

    private Dialog dialog() {
        // Returns null while no dialog fragment with this tag is shown, which is the signal
        // until() waits on.
        DialogFragment shown = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("message_dialog");
        return shown == null ? null : shown.getDialog();
    }

    /** The query parameters of the statistics requests of one event. */
    private static List<Map<String, String>> tracked(String path, String event) {
        // Only the recorded query parameters are searched: AppServer stores the query under
        // "params" and keeps form fields apart.
        return AppServer.requests().stream().filter(r -> path.equals(r.get("path")))
                .map(r -> {
                    @SuppressWarnings("unchecked") Map<String, String> p = (Map<String, String>) r.get("params");
                    return p;
                })
                .filter(p -> event.equals(p.get("event"))).collect(Collectors.toList());
    }

    private static boolean requested(String pathAndQuery) {
        return requests(pathAndQuery) > 0;
    }

    private static long requests(String pathAndQuery) {
        // Matches on a prefix of path + "?" + query. A request without a query is stored as
        // "path?", so "/tv1/missing" still matches it.
        return AppServer.requests().stream().filter(r -> (r.get("path") + "?" + r.get("query")).startsWith(pathAndQuery)).count();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lets the main looper and its clock run for ms (network answers come on other threads). */
    private static void run(long ms) {
        // Each step moves the paused looper clock 50 ms and sleeps 50 ms of real time, so looper
        // time roughly follows wall time (about 70 steps for 3500 ms).
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    private static void until(String what, BooleanSupplier condition) {
        // The condition is checked before anything is advanced, so one that is already true
        // returns at once. The 60 s limit is measured in wall time.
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
            // Turns an interrupt into an unchecked failure so the helpers can be used inside
            // lambdas.
            throw new IllegalStateException(e);
        }
    }
}
