/*
 * Runs MainActivity from Launcher.launch() against AppServer with the default client settings and
 * a UTC default time zone. It checks the client settings and the error report, playlist and EPG
 * display, the cached second start, region choice, host fallback, the on-screen search keyboard,
 * favourites and push intents. await() idles the main looper and sleeps 50 ms until a condition
 * holds or 60 s pass, and awaitList() compares the names of the visible rows. A server that is
 * down is produced by swapping the JVM's default ProxySelector, so that chosen hosts go through a
 * closed loopback port.
 */
package alnera.ru.ctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import alnera.ru.ctv.Adapters.ChannelsAdapter;
import alnera.ru.ctv.Fragments.ChannelsFragment;
import alnera.ru.ctv.VideoPlayer.Fragments.VideoFragment;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;
import stubs.server.AppServer;

/** The main screen from the start (Launcher.launch()), against the app's server in stubs/. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h900dp") // room for the whole list
public class MainScreenTest {

    /**
     * The playlist's channel names, in display order, for the default region 77. Region 66 ends
     * with a different channel.
     */
    private static final String[] ALL = {"Первый тестовый", "Новости 24", "Музыкальный", "Зарубежное кино", "Столица"};

    /**
     * The time zone in force before the test, restored in close().
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<?> controller;

    @Before
    public void server() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // tz=0: no region of its own, so the server's default (77)
        AppServer.startOnce();
        // Clearing the log means requests() returns only this test's calls.
        AppServer.clearRequests();
    }

    @After
    public void close() {
        // The controller stays null when start() failed.
        if (controller != null) controller.pause().stop().destroy();
        TimeZone.setDefault(zone);
    }

    @Test
    public void clientSettingsAndInfoReachTheAppAndTheReport() throws Exception {
        MainActivity a = start();
        awaitList(a, R.id.all_channels_container, ALL);
        // The first client-settings call goes to the primary host and carries the tz parameter.
        Map<String, Object> cs = requests("/api/v1/client-settings").get(0);
        assertEquals("primary.service.example", cs.get("host"));
        assertTrue(((Map<?, ?>) cs.get("params")).containsKey("tz"));
        await("playlist hash", () -> SettingsManager.PlaylistHash.getHash(a) != null);   // stored after the playlist download starts
        // With tz 0, the automatic region is the server's default, 77.
        assertEquals(3, SettingsManager.UserRegion.getRegionData(a).getRegionsSize());
        assertEquals(77, SettingsManager.UserRegion.getUserDataAutoRegion(a));
        assertTrue(SettingsManager.UserTimeZone.getClientSettingsGoodResponse(a));
        assertFalse(requests("/").isEmpty());

        // The error report is sent as a mail intent. It includes the server name from the
        // client-settings answer and the CS:true flag.
        a.findViewById(R.id.sendError).performClick();
        String report = awaitMail(a);
        assertTrue(report, report.contains("\"SERVER_NAME\":\"stub-server-1\"") && report.contains("CS:true"));
    }

    @Test
    public void playlistShowsAsListWithProgrammesThenAsGridWhenTurned() throws Exception {
        MainActivity a = start();
        awaitList(a, R.id.all_channels_container, ALL);
        // The playlist request's form holds only tz, as "0" for UTC.
        assertEquals(Collections.singletonMap("tz", "0"), requests("/api/v3/playlist").get(0).get("form"));
        RecyclerView list = a.findViewById(R.id.recyclerChannels);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);

        // the first row's current programme comes from the server's EPG, with its time and progress
        await("programme of 101", () -> FileManager.loadEpgFromId(a, "101") != null
                && current(FileManager.loadEpgFromId(a, "101")).getTitle().equals(text(list.getChildAt(0), R.id.channelEpg)));
        // EPG is fetched per channel id with the same tz.
        assertTrue(requests("/api/v1/epg").toString().contains("query=id=101&tz=0&curdate=1"));
        EpgProgramm now = current(FileManager.loadEpgFromId(a, "101"));
        double start = Long.parseLong(now.getTimestart()), stop = Long.parseLong(now.getTimestop());
        // The progress bar's width is the elapsed share of the programme times the screen width.
        // At 10:15 in a 10:00 to 11:00 programme that is 0.25 × width; the 10 px tolerance absorbs
        // the time that passes while measuring.
        double done = (System.currentTimeMillis() / 1000.0 - start) / (stop - start) * a.getResources().getDisplayMetrics().widthPixels;
        assertEquals(done, list.getChildAt(0).findViewById(R.id.timeLine).getLayoutParams().width, 10);
        // The time range is shown as "HH:MM - HH:MM".
        assertTrue(text(list.getChildAt(0), R.id.channelTime).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));

        // "+land" adds the orientation qualifier, and configurationChange delivers it, so the list
        // must switch to a grid with more than one column.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(a.getResources().getConfiguration());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, a.getResources().getConfiguration().orientation);
        assertTrue(((GridLayoutManager) list.getLayoutManager()).getSpanCount() > 1);
    }

    @Test
    public void nextStartShowsTheCachedListAtOnce() throws Exception {
        MainActivity a = start();
        awaitList(a, R.id.all_channels_container, ALL);
        // The dialog count after the first start; the second start must open none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        await("playlist hash", () -> SettingsManager.PlaylistHash.getHash(a) != null);   // or the next start downloads again
        // The adapter is kept so its handler can still be checked after the activity is destroyed.
        ChannelsAdapter shown = ((ChannelsFragment) a.getSupportFragmentManager().findFragmentById(R.id.all_channels_container)).getChannelsAdapter();
        controller.pause().stop().destroy();
        // the closed list's adapter no longer reposts its reset loop
        Handler loop = ReflectionHelpers.getField(shown, "handlerClosedUpdateRunnable");
        // hasCallbacks shows that the reset runnable is no longer queued.
        assertFalse(loop.hasCallbacks(ReflectionHelpers.getField(shown, "programmClosedUpdateRunnable")));
        AppServer.clearRequests();
        // The flag is reset, so the later wait sees this start's client settings rather than
        // passing at once.
        SettingsManager.UserTimeZone.setClientSettingsGoodResponse(a, false);

        MainActivity b = start();
        // The cached list is in the adapter right away, before any network answer.
        assertEquals(ALL.length, adapterCount(b, R.id.all_channels_container));
        assertEquals(View.GONE, b.findViewById(R.id.relative_information).getVisibility());
        await("client settings", () -> SettingsManager.UserTimeZone.getClientSettingsGoodResponse(b));
        // Lets any download start before checking that none was requested.
        idle();
        assertTrue("same hash: no new download", requests("/api/v3/playlist").isEmpty());
        assertEquals("the region dialog opens once", dialogs, ShadowDialog.getShownDialogs().size());
        awaitList(b, R.id.all_channels_container, ALL);
    }

    @Test
    public void chosenRegionGoesIntoTheNextPlaylist() throws Exception {
        MainActivity a = start();
        awaitList(a, R.id.all_channels_container, ALL);
        // With no saved region, the first start opens the region dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner_user_region);
        assertEquals("Регион не выбран, Москва, Екатеринбург, Новосибирск", items(spinner));
        // Position 2 is the third item, which is code 66 in the served regions.
        spinner.setSelection(2);
        idle();
        // The log is cleared before OK, so only the playlist request that OK triggers is seen.
        AppServer.clearRequests();
        dialog.findViewById(R.id.button_ok).performClick();

        await("playlist", () -> !requests("/api/v3/playlist").isEmpty());
        assertEquals("region_code=66", requests("/api/v3/playlist").get(0).get("query"));
        // The new playlist's last channel is the region's own.
        awaitList(a, R.id.all_channels_container, "Первый тестовый", "Новости 24", "Музыкальный", "Зарубежное кино", "Урал");
    }

    @Test
    public void serverDownShowsErrorReportAndReconnect() throws Exception {
        // Every host is refused. The finally block restores the selector even when an assertion
        // fails, so later tests reach the server.
        ProxySelector original = refuse(host -> true);
        MainActivity a;
        try {
            a = start();
            TextView msg = a.findViewById(R.id.msgError);
            await("error text", () -> msg.getText().toString().startsWith("Ошибка получения плейлиста"));
            assertEquals(View.VISIBLE, a.findViewById(R.id.reconnectButton).getVisibility());
            a.findViewById(R.id.sendError).performClick();
            String report = awaitMail(a);
            // When client settings never arrived, the report says CS:false and has no server name.
            assertTrue(report, report.contains("CS:false") && !report.contains("SERVER_NAME"));
        } finally {
            ProxySelector.setDefault(original);
        }
        // Reconnect runs after the proxy is restored, so the reload succeeds.
        a.findViewById(R.id.reconnectButton).performClick();
        // Right after the click, the loading text replaces the error and the button is hidden,
        // before any answer arrives.
        assertEquals(a.getString(R.string.loading_info), text(a.getWindow().getDecorView(), R.id.msgError));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.reconnectButton).getVisibility());
        awaitList(a, R.id.all_channels_container, ALL);
    }

    @Test
    public void firstHostsDownFallBackToTheSecond() throws Exception {
        // Only the two primary hosts are refused. Client settings and the playlist each fall back
        // to their backup host.
        ProxySelector original = refuse(host -> host.equals("primary.service.example") || host.equals("main.playlist.example"));
        try {
            MainActivity a = start();
            awaitList(a, R.id.all_channels_container, ALL);
        } finally {
            ProxySelector.setDefault(original);
        }
        assertEquals("backup.service.example", requests("/api/v1/client-settings").get(0).get("host"));
        assertEquals("reserve.playlist.example", requests("/api/v3/playlist").get(0).get("host"));
    }

    @Test
    public void toolbarSearchTypedOnTheOnScreenKeyboardFiltersTheList() throws Exception {
        MainActivity a = start();
        awaitList(a, R.id.all_channels_container, ALL);
        SearchView search = a.findViewById(R.id.search_view);
        // Opening the search shows the app's on-screen keyboard.
        search.findViewById(R.id.search_button).performClick();
        View keyboard = a.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Each key press appends its letter to the search query.
        for (String key : new String[]{"н", "о", "в"}) key(keyboard, key).performClick();
        assertEquals("нов", search.getQuery().toString());
        awaitList(a, R.id.all_channels_container, "Новости 24");
        // A long press on backspace clears the whole query, and the full list returns.
        key(keyboard, "⌫").performLongClick();
        awaitList(a, R.id.all_channels_container, ALL);
    }

    @Test
    public void favouritesAddReorderAndDelete() throws Exception {
        MainActivity a = start();
        awaitList(a, R.id.all_channels_container, ALL);
        RecyclerView all = a.findViewById(R.id.all_channels_container).findViewById(R.id.recyclerChannels);
        all.getChildAt(0).performLongClick();
        all.getChildAt(1).performLongClick();
        // Long presses on the list add favourites in the order of pressing.
        assertEquals("[101, 102]", favourites(a));
        assertEquals(View.VISIBLE, all.getChildAt(0).findViewById(R.id.imageStar).getVisibility());
        // A long press on a channel that is already a favourite shows the delete hint instead of
        // adding it again.
        all.getChildAt(0).performLongClick();
        assertEquals(a.getString(R.string.help_fav_del), ShadowToast.getTextOfLatestToast());

        // The favourites button swaps the containers; the full list becomes INVISIBLE, not GONE.
        a.findViewById(R.id.favourite_button).performClick();
        awaitList(a, R.id.fav_channels_container, "Первый тестовый", "Новости 24");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.all_channels_container).getVisibility());
        RecyclerView fav = a.findViewById(R.id.fav_channels_container).findViewById(R.id.recyclerChannels);

        View second = fav.getChildAt(1);
        // Dropping row 0 five pixels inside the second row's left edge, at its vertical middle,
        // moves it after that row.
        drag(a, fav.getChildAt(0), second.getLeft() + 5, (second.getTop() + second.getBottom()) / 2f);
        assertEquals("[102, 101]", favourites(a));
        awaitList(a, R.id.fav_channels_container, "Новости 24", "Первый тестовый");

        // A drop at (5, 5) lands on the trash can in the toolbar and removes the favourite.
        drag(a, fav.getChildAt(1), 5, 5); // onto the trash can in the toolbar
        assertEquals("[102]", favourites(a));
        awaitList(a, R.id.fav_channels_container, "Новости 24");
        a.findViewById(R.id.favourite_button).performClick();
        awaitList(a, R.id.all_channels_container, ALL);
    }

    @Test
    public void aSavedFavouriteMissingFromThePlaylistKeepsItsPlaceInAReorder() throws Exception {
        // A favourite that the playlist lacks is saved before the app starts.
        FileManager.addFavChannel(RuntimeEnvironment.getApplication(), new Channel(new JSONObject().put("id", "999").put("name_ru", "Снятый")));
        MainActivity a = start();
        awaitList(a, R.id.all_channels_container, ALL);
        RecyclerView all = a.findViewById(R.id.all_channels_container).findViewById(R.id.recyclerChannels);
        all.getChildAt(0).performLongClick();
        all.getChildAt(1).performLongClick();
        a.findViewById(R.id.favourite_button).performClick();
        awaitList(a, R.id.fav_channels_container, "Первый тестовый", "Новости 24");
        RecyclerView fav = a.findViewById(R.id.fav_channels_container).findViewById(R.id.recyclerChannels);
        View second = fav.getChildAt(1);
        drag(a, fav.getChildAt(0), second.getLeft() + 5, (second.getTop() + second.getBottom()) / 2f);
        // The two visible rows swap, and the missing 999 keeps its first place in the saved order.
        assertEquals("[999, 102, 101]", favourites(a));
        awaitList(a, R.id.fav_channels_container, "Новости 24", "Первый тестовый");
    }

    @Test
    public void pushOpensItsChannelAlsoAtTheStart() throws Exception {
        MainActivity a = start();
        awaitList(a, R.id.all_channels_container, ALL);
        // A new intent with a click_action of open_channel opens that channel in the player.
        controller.newIntent(new Intent().putExtra("click_action", "open_channel:102"));
        assertEquals("102", playing(a));
        controller.pause().stop().destroy();

        Context context = RuntimeEnvironment.getApplication();
        // A cold start also reads the payload extra and opens channel 104 straight away.
        Intent push = new Intent(context, MainActivity.class).putExtra(".extra.payload", "open_channel:104");
        controller = Robolectric.buildActivity(MainActivity.class, push).setup();
        assertEquals("104", playing((MainActivity) controller.get()));
    }

    // ---- helpers ----

    private MainActivity start() throws Exception {
        controller = Launcher.launch();
        return (MainActivity) controller.get();
    }

    /** Connections to the matching hosts are refused, as by a server that is down; returns the selector to restore. */
    private static ProxySelector refuse(Predicate<String> host) {
        ProxySelector original = ProxySelector.getDefault();
        // Port 1 on loopback accepts no connection, so requests through this proxy fail as if the
        // host were down.
        Proxy closed = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Matching hosts get the closed proxy; every other host connects directly.
                return Collections.singletonList(host.test(uri.getHost()) ? closed : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return original;
    }

    private static void idle() throws InterruptedException {
        // Runs the tasks due on the main looper without moving its clock. The sleep gives
        // background threads time.
        ShadowLooper.idleMainLooper();
        Thread.sleep(50);
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The limit is 60 s of real time, measured from the first check.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle();
        }
    }

    /** Waits until the list in container shows exactly these channel names, in this order. */
    private static void awaitList(MainActivity a, int container, String... names) throws InterruptedException {
        List<String> expected = List.of(names);
        await(expected + " in the list", () -> expected.equals(shown(a, container)));
    }

    private static List<String> shown(MainActivity a, int container) {
        List<String> names = new ArrayList<>();
        View box = a.findViewById(container);
        // A hidden container yields an empty list, so awaitList() also requires the container to
        // be shown.
        RecyclerView list = box.isShown() ? box.findViewById(R.id.recyclerChannels) : null;
        for (int i = 0; list != null && i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.channelName));
        return names;
    }

    private static int adapterCount(MainActivity a, int container) {
        // Unlike shown(), this counts every item in the adapter, including rows that are not laid
        // out.
        return ((ChannelsFragment) a.getSupportFragmentManager().findFragmentById(container)).getChannelsAdapter().getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<Map<String, Object>> requests(String path) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : AppServer.requests()) if (path.equals(r.get("path"))) found.add(r);
        return found;
    }

    private static String awaitMail(MainActivity a) throws InterruptedException {
        Intent[] mail = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found.
        // getNextStartedActivity removes each intent it returns, so each poll takes the next one.
        await("mail intent", () -> (mail[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, mail[0].getAction());
        // Only the first recipient is checked.
        assertEquals("support@example.com", mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        return mail[0].getStringExtra(Intent.EXTRA_TEXT);
    }

    private static EpgProgramm current(List<EpgProgramm> programmes) {
        // Times are epoch seconds, and both ends count as current. With no match, a placeholder
        // programme titled "none" is returned.
        long now = System.currentTimeMillis() / 1000;
        for (EpgProgramm p : programmes) {
            if (Long.parseLong(p.getTimestart()) <= now && now <= Long.parseLong(p.getTimestop())) return p;
        }
        return new EpgProgramm("none");
    }

    private static String items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(String.valueOf(spinner.getItemAtPosition(i)));
        return String.join(", ", items);
    }

    private static Button key(View keyboard, String label) {
        List<View> found = new ArrayList<>();
        // findViewsWithText matches labels that contain the text, ignoring case. The exact
        // comparison below then picks the one key whose label equals it.
        keyboard.findViewsWithText((ArrayList<View>) (List<?>) found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((Button) v).getText().toString().equals(label)) return (Button) v;
        throw new AssertionError("no key " + label);
    }

    private static String favourites(Context context) {
        List<String> ids = new ArrayList<>();
        for (Channel c : FileManager.loadFavChannels(context)) ids.add(c.getId());
        return ids.toString();
    }

    /** A long press on a favourite starts the drag; the drop goes to (x, y) on the main screen. */
    private static void drag(MainActivity a, View row, float x, float y) throws InterruptedException {
        // The long press starts the drag, and the trash can must then be visible.
        row.performLongClick();
        View trash = a.findViewById(R.id.trash_can);
        assertEquals(View.VISIBLE, trash.getVisibility());
        View root = a.findViewById(R.id.mainRoot);
        Object info = ReflectionHelpers.getField(root, "mListenerInfo");
        // The root's drag listener is read from its private listener info and called directly with
        // built events.
        View.OnDragListener listener = ReflectionHelpers.getField(info, "mOnDragListener");
        // A location event followed by an end event, both at (x, y), so the listener drops at the
        // last position it saw.
        for (int action : new int[]{DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DRAG_ENDED}) {
            DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
            ReflectionHelpers.setField(event, "mAction", action);
            ReflectionHelpers.setField(event, "mX", x);
            ReflectionHelpers.setField(event, "mY", y);
            listener.onDrag(root, event);
        }
        // The trash can is hidden again once the drag ends.
        assertEquals(View.GONE, trash.getVisibility());
        idle();
    }

    /** The channel that the player fragment was opened with. */
    private static String playing(MainActivity a) throws InterruptedException {
        // Waits until the player container holds a VideoFragment.
        await("player", () -> a.getSupportFragmentManager().findFragmentById(R.id.player_container) instanceof VideoFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_container).getVisibility());
        // The channel travels in the fragment's arguments under the "channel" key.
        Channel channel = (Channel) a.getSupportFragmentManager().findFragmentById(R.id.player_container).getArguments().getSerializable("channel");
        return channel.getId();
    }
}
