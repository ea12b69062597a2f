/*
 * Opens SettingsActivity the way the side menu does, from MainActivity's menuSettings click and
 * the intent it starts, and checks what its controls write to SettingsManager and TLoader.
 * openSettings sends MainActivity to the background, and back destroys the settings screen and
 * restarts and resumes MainActivity. This lets the tests check how the main screen reacts to
 * stored changes: the playlist request carries the chosen time zone and region, the menu takes the
 * dark colour, and the player's HLS requests go to the CDN host. start, await and requests are
 * helpers shared with MenuTest.
 */
package alnera.ru.ctv;

import static alnera.ru.ctv.MenuTest.await;
import static alnera.ru.ctv.MenuTest.requests;
import static alnera.ru.ctv.MenuTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.BooleanSupplier;

import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TLoader;
import stubs.server.AppServer;

/** SettingsActivity from the side menu: what it stores, and what the playlist request and the player make of it. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /** The menu's settings item: MainActivity goes to the background and SettingsActivity starts. */
    private static ActivityController<SettingsActivity> openSettings(ActivityController<MainActivity> main) {
        // The click only records the intent; pausing and stopping MainActivity by hand plays the
        // part of it going to the background before the new activity is built.
        main.get().findViewById(R.id.menuSettings).performClick();
        main.pause().stop();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Resolving through the package manager checks that the manifest maps this intent to
        // SettingsActivity, not only that an intent was started.
        assertEquals(SettingsActivity.class.getName(), main.get().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /** Back from the settings to the main screen. */
    private static void back(ActivityController<SettingsActivity> settings, ActivityController<MainActivity> main) {
        // Settings is fully destroyed before main is restarted and resumed, so whatever
        // MainActivity does on restart or resume runs after the settings were stored.
        settings.pause().stop().destroy();
        main.restart().resume();
    }

    @Test
    public void everySwitchTheTimerAndTheQualityAreStored() throws Exception {
        SettingsActivity settings = openSettings(start()).get();
        Context c = settings;
        // Each switch id maps to the stored flag it must flip. Map.of has no fixed iteration
        // order, so each check relies only on its own switch.
        Map<Integer, BooleanSupplier> stored = Map.of(
                R.id.sound_switch, () -> SettingsManager.loadSoundSettings(c),
                R.id.brightness_switch, () -> SettingsManager.loadBrightnessSettings(c),
                R.id.proportion_switch, () -> SettingsManager.loadProportionSettings(c),
                R.id.cdn_switch, () -> SettingsManager.Player.getUserCdn(c),
                R.id.additional_switch, () -> SettingsManager.getAdditionalVideoParameters(c),
                R.id.save_quality_switch, () -> SettingsManager.loadParametersSettings(c).get(SettingsManager.MANUAL_VIDEO),
                R.id.traffic_switch, () -> SettingsManager.getMobilePriority(c),
                R.id.timer_switch, () -> SettingsManager.getTimerFlag(c));
        for (Map.Entry<Integer, BooleanSupplier> e : stored.entrySet()) {
            Switch s = settings.findViewById(e.getKey());
            boolean before = s.isChecked();
            s.performClick();
            // The resource entry name labels a failed assertion with the switch that did not store
            // its new state.
            assertEquals(settings.getResources().getResourceEntryName(e.getKey()), !before, e.getValue().getAsBoolean());
        }
        // The timer is on now: its seek bar shows and snaps to 5-minute steps above 10 minutes.
        SeekBar timer = settings.findViewById(R.id.seek_timer_bar);
        assertTrue(timer.isShown());
        // Worked value: progress 17 must store 25 minutes and show the same value in text_timer.
        timer.setProgress(17);
        assertEquals(25, SettingsManager.getTimerTime(c));
        assertEquals("25 минут.", ((TextView) settings.findViewById(R.id.text_timer)).getText().toString());

        settings.findViewById(R.id.linearQuality).performClick();
        // Item 1 of the quality dialog's list is expected to be the high-quality option, both in
        // the stored parameters and in the shown label.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertTrue(SettingsManager.loadParametersSettings(c).get(SettingsManager.HIGH_VIDEO));
        assertEquals(settings.getString(R.string.quality_high), ((TextView) settings.findViewById(R.id.text_view_quality)).getText().toString());
    }

    @Test
    public void moscowTimeAndTheRegionGoIntoThePlaylistRequest() throws Exception {
        ActivityController<MainActivity> main = start();
        ActivityController<SettingsActivity> settings = openSettings(main);
        settings.get().findViewById(R.id.linearTimeZone).performClick();
        // Item 1 of the time-zone list is expected to be Moscow time, which later appears as tz 3
        // in the playlist request's form.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals(settings.get().getString(R.string.moscow_title),
                ((TextView) settings.get().findViewById(R.id.text_view_timezone)).getText().toString());
        Spinner region = settings.get().findViewById(R.id.spinner_user_region);
        // Position 2 is expected to hold Екатеринбург, whose code 66 then appears as region_code
        // in the playlist query.
        assertEquals("Екатеринбург", region.getItemAtPosition(2));
        region.setSelection(2);
        // Choosing a region sets the update flag; after the return to main the flag must be
        // cleared again once the playlist was requested.
        assertTrue(SettingsManager.getUpdatePlaylist(settings.get()));

        // Clearing just before the return makes the first recorded playlist request the one made
        // after the settings change.
        AppServer.clearRequests();
        back(settings, main);
        await(() -> !requests("/api/v3/playlist").isEmpty());
        Map<String, Object> playlist = requests("/api/v3/playlist").get(0);
        assertEquals("3", ((Map<?, ?>) playlist.get("form")).get("tz"));
        assertEquals("region_code=66", playlist.get("query"));
        assertFalse(SettingsManager.getUpdatePlaylist(main.get()));
    }

    @Test
    public void themeSwitchRecoloursTheSettingsAndTheMainScreen() throws Exception {
        ActivityController<MainActivity> main = start();
        ActivityController<SettingsActivity> settings = openSettings(main);
        View root = settings.get().findViewById(R.id.mainRoot);
        // The same root view is read before and after the click, so the dark background must be
        // applied in place without recreating the activity.
        assertEquals(settings.get().getColor(R.color.colorBackgroundDefault), ((ColorDrawable) root.getBackground()).getColor());
        settings.get().findViewById(R.id.theme_switch).performClick();
        assertFalse(TLoader.getTheme(settings.get()));
        assertEquals(settings.get().getColor(R.color.colorBackgroundDark), ((ColorDrawable) root.getBackground()).getColor());

        back(settings, main);
        View menu = main.get().findViewById(R.id.activity_main_menu_view);
        // The side menu's background shows whether MainActivity applied the changed theme when it
        // came back.
        assertEquals(main.get().getColor(R.color.colorMenuDark), ((ColorDrawable) menu.getBackground()).getColor());
    }

    @Test
    public void cdnSwitchMakesThePlayerTakeTheCdnStream() throws Exception {
        ActivityController<MainActivity> main = start();
        ActivityController<SettingsActivity> settings = openSettings(main);
        settings.get().findViewById(R.id.cdn_switch).performClick();
        back(settings, main);
        MenuTest.openFirstChannel(main.get());
        // Waits for any HLS request, then requires every recorded one to have gone to the CDN
        // host; one HLS request to another host fails the test.
        await(() -> AppServer.requests().stream().anyMatch(r -> ((String) r.get("path")).startsWith("/hls/")));
        assertTrue(AppServer.requests().stream().filter(r -> ((String) r.get("path")).startsWith("/hls/"))
                .allMatch(r -> "cdn.playlist.example".equals(r.get("host"))));
    }
}
