/*
 * Drives the app's own M3U playlist features under Robolectric, from import through the content
 * screen to the floating player window. Test files are written to the cache directory or served by
 * AppServer, then passed to FTPConverter. Results are read back from the app database by stored(),
 * while view models and adapters are called as their fragments would call them. Callback classes
 * count outcomes in atomic counters, and until() polls those counters or LiveData values,
 * advancing the main looper and sleeping in 50 ms steps for up to 60 seconds. Requests to the
 * server are recorded, so schemes() can show which protocols a download tried.
 */
package alnera.ru.ctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.yandex.metrica.YandexMetrica;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import alnera.ru.ctv.Adapters.ContentAdapter;
import alnera.ru.ctv.Adapters.Interfaces.ContentAdapterInterface;
import alnera.ru.ctv.Adapters.Interfaces.PlaylistAdapterInterface;
import alnera.ru.ctv.Adapters.PlaylistAdapter;
import alnera.ru.ctv.Download.Interface.DownloadFileInterface;
import alnera.ru.ctv.Services.PlaylistPlayerWindowService;
import alnera.ru.ctv.ViewModels.ContentFragmentViewModel;
import alnera.ru.ctv.ViewModels.ContentFragmentViewModelFactory;
import alnera.ru.ctv.ViewModels.Interfaces.ContentFragmentViewModelUpdateInterface;
import alnera.ru.ctv.ViewModels.PlaylistFragmentViewModel;
import alnera.ru.ctv.ViewModels.PlaylistVideoFragmentViewModel;
import alnera.ru.ctv.ViewModels.PlaylistVideoFragmentViewModelFactory;
import alnera.ru.m3utoolpro.Database.Database;
import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.FTPConverter;
import alnera.ru.m3utoolpro.FTPConverterInterface;
import alnera.ru.m3utoolpro.Models.Channel;
import alnera.ru.m3utoolpro.PlaylistCategory;
import alnera.ru.m3utoolpro.PlaylistSort;
import alnera.ru.mathlibrary.SettingsManager;
import stubs.server.AppServer;

/**
 * Own M3U playlists: import from a file and from a URL (the stand-in server), the playlist
 * list, a playlist's content and its player, through the classes the fragments build, with the
 * playlist database of the app. The database lives for the whole class, so each test names its own
 * playlists.
 */
@RunWith(AppTestRunner.class)
public class PlaylistsTest {

    /**
     * Base of every channel stream URL written into test files; each channel adds
     * "<number>/index.m3u8" to it.
     */
    private static final String HLS = "https://stream.playlist.example/hls/";
    /**
     * The channel names the server's playlist is expected to hold, in file order; the content test
     * sorts a copy to match a user-chosen sort.
     */
    private static final List<String> SERVER_CHANNELS = Arrays.asList("Первый тестовый", "Новости 24", "Музыкальный", "Зарубежное кино", "Столица");

    /**
     * Fresh application context for each test, taken in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        // The server is started once and shared by all tests.
        AppServer.startOnce();
        // Clearing the recorded requests here makes schemes() see only the current test's
        // downloads.
        AppServer.clearRequests();
        app = ApplicationProvider.getApplicationContext();
    }

    // ---- import from a file ----

    @Test
    public void importFromAFileStoresItsChannelsWithTheNextOrderAndRefusesAnEmptyOne() throws Exception {
        // Counts the converter's success and error callbacks, so the test can wait on work that
        // finishes on another thread.
        Imports imports = new Imports();
        FTPConverter converter = new FTPConverter(app, imports);               // as PlaylistFragment builds it
        // Two channels; the second carries an #EXTGRP line after its #EXTINF, and the assertions
        // below expect that line to set the channel's group while group-title still feeds the
        // category list.
        File file = m3u("sport.m3u", "#EXTM3U\n"
                + "#EXTINF:-1 tvg-logo=\"https://stream.playlist.example/img/101.png\" group-title=\"Спорт\",Спорт 1\n"
                + HLS + "101/index.m3u8\n"
                + "#EXTINF:-1 group-title=\"Кино\",Кино\n#EXTGRP:Премьеры\n" + HLS + "104/index.m3u8\n");
        // the picked file, with the naming dialog left empty: the file's own name
        converter.readFileFromDevice(app, new Intent().setData(Uri.fromFile(file)), "");
        // The import is asynchronous, so the test waits for the first success callback before
        // reading the database.
        until("first import", () -> imports.loaded.get() == 1);
        Playlist first = stored("sport.m3u");
        assertEquals(Arrays.asList("Спорт 1", "Кино"), names(first.getChannels()));
        assertEquals("https://stream.playlist.example/img/101.png", first.getChannels().get(0).getLogo());
        assertEquals(HLS + "104/index.m3u8", first.getChannels().get(1).getUrl());
        assertEquals("Премьеры", first.getChannels().get(1).getGroup_title());
        assertEquals(Arrays.asList("Спорт", "Кино"), first.getCategories());
        // A playlist imported from a device file has no source URL.
        assertNull(first.getUrl());
        // The converter keeps a byte-for-byte copy of the picked file as playlist.m3u in the app's
        // files directory.
        assertEquals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(app.getFilesDir(), "playlist.m3u").toPath()), StandardCharsets.UTF_8));

        // Same file again, now with a typed name that contains parentheses.
        converter.readFileFromDevice(app, new Intent().setData(Uri.fromFile(file)), "Мой (список)");
        until("second import", () -> imports.loaded.get() == 2);
        // The name is stored without the parentheses, and the new row's order is one above the
        // first import's.
        assertEquals(first.order + 1, stored("Мой список").order);

        // a file that cannot be read is an error: the previous import's copy is not stored under its name
        converter.readFileFromDevice(app, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "missing.m3u"))), "Нет файла");
        // This is checked without waiting, so the error callback is expected before
        // readFileFromDevice returns.
        assertEquals(1, imports.errors.get());
        assertNull(stored("Нет файла"));

        // One #EXTINF with no URL line after it, so the file yields no playable channel.
        File empty = m3u("empty.m3u", "#EXTM3U\n#EXTINF:-1,Без ссылки\n");
        converter.readFileFromDevice(app, new Intent().setData(Uri.fromFile(empty)), "Пустой");
        // An empty list is reported through the same error callback, bringing the count to two.
        assertEquals(2, imports.errors.get());
        assertNull(stored("Пустой"));
    }

    // ---- import from a URL ----

    @Test
    public void importFromAUrlDownloadsTheListOverHttpsThenHttpAndStoresIt() throws Exception {
        // Built directly on the application, as the fragment's provider would build it.
        PlaylistFragmentViewModel viewModel = new PlaylistFragmentViewModel(app);
        Imports imports = new Imports();
        Downloads downloads = new Downloads(new FTPConverter(app, imports));
        viewModel.downloadPlaylist("iptv.example/iptv/home.m3u", "", downloads);   // typed without a scheme
        // The download and the import that follows are both asynchronous; the import's success
        // callback marks the end of both.
        until("download and import", () -> imports.loaded.get() == 1);
        Playlist home = stored("home.m3u");
        assertEquals("https://iptv.example/iptv/home.m3u", home.getUrl());
        assertEquals(SERVER_CHANNELS, names(home.getChannels()));
        assertEquals(Arrays.asList("Федеральные", "Москва"), home.getCategories());
        assertEquals("https://stream.playlist.example/img/105.png", home.getChannels().get(4).getLogo());
        // The downloaded copy is kept in the external "playlists" directory under the name
        // "playlist" followed by the file name.
        assertTrue(new File(app.getExternalFilesDir("playlists"), "playlisthome.m3u").exists());
        // A single https request: because it succeeded, no http attempt followed.
        assertEquals(Arrays.asList("https"), schemes("/iptv/home.m3u"));

        // A path the server does not have, so the https attempt fails.
        viewModel.downloadPlaylist("iptv.example/iptv/gone.txt", "Старый", downloads);
        until("download error", () -> downloads.errors.get() == 1);
        // After the failed https request, the same path is tried over http before the error is
        // reported.
        assertEquals(Arrays.asList("https", "http"), schemes("/iptv/gone.txt"));
        // A failed download stores nothing under the typed name.
        assertNull(stored("Старый"));

        // a failed TLS connection (here to the plain HTTP port) is not retried over plain HTTP
        viewModel.downloadPlaylist("iptv.example:80/iptv/home.m3u", "Порт", downloads);
        // The second download error comes from the TLS attempt on the plain HTTP port.
        until("TLS error", () -> downloads.errors.get() == 2);
        // The list still holds only the earlier successful https request for this path: the TLS
        // attempt was not recorded, and no http retry was added.
        assertEquals(Arrays.asList("https"), schemes("/iptv/home.m3u"));
    }

    // ---- the playlist list ----

    @Test
    public void theListRenamesEditsTheUrlReordersSearchesAndDeletes() throws Exception {
        // Two imports under names no other test uses; the second is the newer one.
        importFile("a.m3u", "Первый список");
        importFile("b.m3u", "Второй список");
        PlaylistFragmentViewModel viewModel = new PlaylistFragmentViewModel(app);
        // The list shows the later import first; rows from other tests may follow, so only the
        // first two are compared.
        until("the list", () -> viewModel.getPlaylist().getValue() != null
                && names(viewModel.getPlaylist().getValue()).subList(0, 2).equals(Arrays.asList("Второй список", "Первый список")));
        // rename and a new URL, as PlaylistFragment's popup dialogs change the playlist
        Playlist newest = viewModel.getPlaylist().getValue().get(0);
        // The popup dialogs change the public fields of the loaded row and then save it whole.
        newest.name = "Новости";
        newest.url = "https://iptv.example/iptv/news.m3u";
        viewModel.updatePlaylist(newest);
        // The change reaches the list's LiveData only after the database write, so the test polls
        // for it.
        until("renamed", () -> viewModel.getPlaylist().getValue().get(0).getName().equals("Новости"));
        assertEquals("https://iptv.example/iptv/news.m3u", viewModel.getPlaylist().getValue().get(0).getUrl());
        // a drag of the older one onto the top row
        Host host = new Host(viewModel);
        // The adapter works on the list just loaded; host routes its reorder and search callbacks
        // back to the view model.
        PlaylistAdapter adapter = new PlaylistAdapter(viewModel.getPlaylist().getValue(), false, true, host, null);
        // Moves row 1 to row 0; the adapter hands the new order to onPlaylistsUpdatedAfterSorting,
        // which saves it.
        adapter.shuffle(1, 0);
        until("reordered", () -> names(viewModel.getPlaylist().getValue()).subList(0, 2).equals(Arrays.asList("Первый список", "Новости")));
        // search
        adapter.updatePlaylists(viewModel.getPlaylist().getValue());
        // Matching ignores case: "НОВОСТ" finds the single row "Новости".
        adapter.filter("НОВОСТ");
        assertEquals(1, adapter.getItemCount());
        // The adapter reports a hit through onSearchResult.
        assertTrue(host.found);
        adapter.filter("нет такого");
        // No match leaves no rows, and the adapter reports a miss.
        assertEquals(0, adapter.getItemCount());
        assertFalse(host.found);
        // After the reorder, the top row is "Первый список", so that is the one deleted.
        viewModel.deletePlaylist(viewModel.getPlaylist().getValue().get(0));
        until("deleted", () -> !names(viewModel.getPlaylist().getValue()).contains("Первый список"));
    }

    // ---- a playlist's content ----

    @Test
    public void contentShowsCategoriesSortsKeepsFavouritesAndRefreshesByItsUrl() throws Exception {
        // The row id keys the content view model to this playlist.
        long id = importFile("mixed.m3u", "Смешанный").id;
        ContentFragmentViewModel viewModel = new ContentFragmentViewModelFactory(app, id).create(ContentFragmentViewModel.class);
        // Reads the LiveData on every call, so checks always see the latest emission.
        Supplier<Playlist> shown = () -> viewModel.getPlaylist().getValue();
        until("the playlist", () -> shown.get() != null);
        Host host = new Host(viewModel);
        // the spinner's categories: all, favourites, then each group
        assertEquals(3, new ContentAdapter(shown.get(), false, true, PlaylistCategory.ALL, 0, false, host, null).getItemCount());
        // No favourites yet, so the FAVOURITES view is empty.
        assertEquals(0, new ContentAdapter(shown.get(), false, true, PlaylistCategory.FAVOURITES, 0, false, host, null).getItemCount());
        // Category 0 is the first group in file order ("Кино"), with its channels in file order.
        assertEquals(Arrays.asList("Вечернее кино", "Боевик"), names(channels(shown.get(), PlaylistCategory.CATEGORY, 0)));
        assertEquals(Arrays.asList("Апрель"), names(channels(shown.get(), PlaylistCategory.CATEGORY, 1)));

        // The sort is asserted right away, so it applies to the shown playlist synchronously.
        viewModel.sortPlaylist(PlaylistSort.ALPHABET);
        assertEquals(Arrays.asList("Апрель", "Боевик", "Вечернее кино"), names(shown.get().getChannels()));

        // Index 1 after the alphabetical sort is "Боевик".
        viewModel.addChannelToFavourites(shown.get().getChannels().get(1));
        // the writes run in order on the view model's executor: wait until the first is stored
        until("one favourite", () -> stored("Смешанный").getFavourite().size() == 1);
        // Index 0 is "Апрель"; favourites keep the order in which they were added.
        viewModel.addChannelToFavourites(shown.get().getChannels().get(0));
        until("two favourites", () -> stored("Смешанный").getFavourite().size() == 2 && shown.get().getFavourite().size() == 2);
        assertEquals(Arrays.asList("Боевик", "Апрель"), names(shown.get().getFavourite()));
        // The sort chosen above is applied again to each new emission from the database.
        assertEquals(Arrays.asList("Апрель", "Боевик", "Вечернее кино"), names(shown.get().getChannels()));  // the sort outlives the update
        // a drag in the favourites
        new ContentAdapter(shown.get(), false, true, PlaylistCategory.FAVOURITES, 0, false, host, null).shuffle(1, 0);
        // Both the stored row and the shown LiveData must reflect the new order.
        until("favourites reordered", () -> names(stored("Смешанный").getFavourite()).equals(Arrays.asList("Апрель", "Боевик"))
                && names(shown.get().getFavourite()).equals(Arrays.asList("Апрель", "Боевик")));
        // Index 1 of the sorted channels is "Боевик", which is removed from the favourites.
        viewModel.removeChannelFromFavourites(shown.get().getChannels().get(1));
        until("favourite removed", () -> names(stored("Смешанный").getFavourite()).equals(Arrays.asList("Апрель")));

        Refresh refresh = new Refresh();
        // The imported playlist has no URL yet, so the refresh reports onNoLinks without waiting.
        viewModel.updatePlaylistByLink(refresh);
        assertEquals(1, refresh.noLinks.get());
        // the list's edit-URL, then the refresh downloads the list and replaces the channels
        Playlist stored = stored("Смешанный");
        stored.url = "https://iptv.example/iptv/mixed.m3u";
        // Saved through a second view model, as the list screen would save it; the content view
        // model sees the change only through the database.
        new PlaylistFragmentViewModel(app).updatePlaylist(stored);
        until("the URL", () -> shown.get().getUrl() != null);
        // Now that a URL exists, the refresh downloads the server's list.
        viewModel.updatePlaylistByLink(refresh);
        List<String> sorted = new ArrayList<>(SERVER_CHANNELS);
        // The server's names in the case-insensitive alphabetical order expected after the
        // refresh.
        sorted.sort(String::compareToIgnoreCase);
        // the server's channels, in the sort the user chose
        until("refreshed", () -> refresh.success.get() == 1 && names(shown.get().getChannels()).equals(sorted));
        // The categories are replaced by the server list's groups.
        assertEquals(Arrays.asList("Федеральные", "Москва"), shown.get().getCategories());
        // The favourites survive the refresh, although the server list has no channel of that
        // name.
        assertEquals(Arrays.asList("Апрель"), names(shown.get().getFavourite()));
    }

    // ---- the playlist player ----

    @Test
    public void thePlayerShowsTheListAsTheContentDidAndKeepsFavourites() throws Exception {
        long id = importFile("player.m3u", "Для плеера").id;
        ContentFragmentViewModel content = new ContentFragmentViewModelFactory(app, id).create(ContentFragmentViewModel.class);
        // The sort is set before the first emission arrives and is applied to it.
        content.sortPlaylist(PlaylistSort.REVERSE_ALPHABET);
        until("content", () -> content.getPlaylist().getValue() != null);
        Playlist seen = content.getPlaylist().getValue();
        // a tap on the second row opens the player at its position (ContentFragment.onItemClicked)
        Channel tapped = seen.getChannels().get(1);
        // The tapped channel's id gives its index in the sorted list, here 1, which becomes the
        // player's start position.
        int position = seen.getChannelPosition(tapped.getId());
        // The arguments are the playlist id, the category and its index, the sort and the start
        // position, matching what the content screen showed.
        PlaylistVideoFragmentViewModel player = new PlaylistVideoFragmentViewModelFactory(app, id, PlaylistCategory.ALL, 0,
                PlaylistSort.REVERSE_ALPHABET, position).create(PlaylistVideoFragmentViewModel.class);
        Supplier<Playlist> playing = () -> player.getPlaylist().getValue();
        until("player list", () -> playing.get() != null);
        // The player lists the channels in the content screen's order, so previous and next follow
        // that list.
        assertEquals(names(seen.getChannels()), names(playing.get().getChannels()));   // previous and next as listed
        // The start position points at the tapped channel in the player's own list.
        assertEquals(tapped.getUrl(), playing.get().getChannels().get(position).getUrl());

        player.addChannelToFavourite(tapped.getId());
        // The favourite is written to the database asynchronously, so the test polls the stored
        // row.
        until("favourite", () -> stored("Для плеера").isChannelFavourite(tapped.getId()));
        // A second player opened on the favourites category, with the default sort and position 0.
        PlaylistVideoFragmentViewModel favourites = new PlaylistVideoFragmentViewModelFactory(app, id, PlaylistCategory.FAVOURITES, 0,
                PlaylistSort.DEFAULT, 0).create(PlaylistVideoFragmentViewModel.class);
        until("favourites player", () -> favourites.getPlaylist().getValue() != null);
        assertEquals(Arrays.asList(tapped.getName()), names(favourites.getPlaylist().getValue().getFavourite()));
        player.addChannelToFavourite(tapped.getId());                          // already there: nothing added
        player.removeChannelFromFavourite(tapped.getId());
        // The first player's own LiveData must lose the favourite after the removal.
        until("not a favourite", () -> !playing.get().isChannelFavourite(tapped.getId()));
    }

    @Test
    public void theFloatingWindowPlaysAChannelOfAnImportedListWithItsOwnControls() throws Exception {
        // The second channel in the file's order.
        Channel channel = importFile("window.m3u", "Окно").getChannels().get(1);
        // Recorded analytics events build up across tests, so only events after this count are
        // checked.
        int eventsBefore = YandexMetrica.events().size();
        // what PlaylistVideoFragment.startService stores before it starts the service
        app.getSharedPreferences(PlaylistPlayerWindowService.PLAYLIST_PLAYER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt("height_on_window", 180).putInt("width_on_window", 320)
                .putString("url_on_window", channel.getUrl()).putLong("player_pos_on_window", 0).apply();
        // Creating the service is enough: it adds its window and starts playback without a start
        // command.
        PlaylistPlayerWindowService service = Robolectric.buildService(PlaylistPlayerWindowService.class).create().get();
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The overlay is picked out by its window type among the views added to the window
        // manager.
        View window = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream().filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).findFirst().get();
        // Image resource 0 matches the first PlayerView in the window.
        Player video = ((PlayerView) find(window, PlayerView.class, 0)).getPlayer();
        // Playback is ready and the current media item's URI is the channel's stream URL.
        until("playing", () -> video.getPlaybackState() == Player.STATE_READY
                && channel.getUrl().equals(video.getCurrentMediaItem().localConfiguration.uri.toString()));
        // Waits for an "IPTV" event whose start-of-viewing attribute contains the success marker.
        until("start of watching", () -> YandexMetrica.events().subList(eventsBefore, YandexMetrica.events().size()).stream()
                .anyMatch(e -> "IPTV".equals(e.name) && String.valueOf(e.attributes.get("старт просмотра")).contains("успешно=ТВ")));

        // While playing, the toggle shows the pause icon, which is how it is found.
        ImageView playStop = (ImageView) find(window, ImageView.class, R.drawable.playlist_ic_pip_pause);
        playStop.performClick();
        // The click pauses the player and switches the icon to play.
        assertFalse(video.getPlayWhenReady());
        assertEquals(R.drawable.playlist_ic_pip_play, shadowOf(playStop.getDrawable()).getCreatedFromResId());
        // A second click resumes playback.
        playStop.performClick();
        assertTrue(video.getPlayWhenReady());

        find(window, ImageView.class, R.drawable.playlist_ic_full).performClick();     // back to the app
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Returning to the app sets the player-window flag, removes the overlay and stops the
        // service.
        assertTrue(SettingsManager.PlayerWindowService.getFlagPlayerWindow(app));
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(window));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // ---- helpers ----

    /** The result callbacks of FTPConverter that PlaylistFragment implements. */
    private static final class Imports implements FTPConverterInterface {
        /**
         * Atomic because the callbacks may run on worker threads while until() reads the counts on
         * the test thread.
         */
        final AtomicInteger loaded = new AtomicInteger(), errors = new AtomicInteger();

        @Override
        public void onPlaylistLoadedSuccessful() {
            loaded.incrementAndGet();
        }

        @Override
        public void onReadingError() {
            errors.incrementAndGet();
        }
    }

    /** Hands a downloaded file on to the converter, as PlaylistFragment.onDownloadedSuccess does. */
    private static final class Downloads implements DownloadFileInterface {
        final FTPConverter converter;
        final AtomicInteger errors = new AtomicInteger();

        Downloads(FTPConverter converter) {
            this.converter = converter;
        }

        @Override
        public void onDownloadedSuccess(String fileUrl, String name, String time) {
            // Passes the downloaded path, name and time on to the same converter the test created,
            // so the import reports to its Imports.
            converter.readFile(fileUrl, name, time);
        }

        @Override
        public void onDownloadError() {
            errors.incrementAndGet();
        }
    }

    /** The adapters' callbacks as the fragments pass them to their view models. */
    private static final class Host implements PlaylistAdapterInterface, ContentAdapterInterface {
        /**
         * Only the view model matching the constructor used is set; each test wires Host to a
         * single adapter kind.
         */
        PlaylistFragmentViewModel playlists;
        ContentFragmentViewModel content;
        /**
         * Result of the last onSearchResult call.
         */
        boolean found;

        Host(PlaylistFragmentViewModel playlists) {
            this.playlists = playlists;
        }

        Host(ContentFragmentViewModel content) {
            this.content = content;
        }

        @Override
        public void onPlaylistsUpdatedAfterSorting(List<Playlist> sorted) {
            playlists.updatePlaylists(sorted);
        }

        @Override
        public void onSearchResult(boolean isCorrect, String message) {
            found = isCorrect;
        }

        @Override
        public void onFavouriteUpdatedAfterSorting(List<Channel> favourite) {
            content.updateFavourites(favourite);
        }

        @Override
        public void tryToRedefineFocusOrder() {
        }
    }

    /**
     * Counts each outcome of updatePlaylistByLink separately, so tests can tell no-URL, success
     * and failure apart.
     */
    private static final class Refresh implements ContentFragmentViewModelUpdateInterface {
        final AtomicInteger success = new AtomicInteger(), failure = new AtomicInteger(), noLinks = new AtomicInteger();

        @Override
        public void onSuccess() {
            success.incrementAndGet();
        }

        @Override
        public void onFailure() {
            failure.incrementAndGet();
        }

        @Override
        public void onNoLinks() {
            noLinks.incrementAndGet();
        }
    }

    /** A file made by the test and imported as a device file is: three channels of the server, in two groups. */
    private Playlist importFile(String file, String name) throws Exception {
        Imports imports = new Imports();
        // Imported by path with a null time, as a device file is: two channels in "Кино" and one
        // in "Новости", listed out of alphabetical order.
        new FTPConverter(app, imports).readFile(m3u(file, "#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"Кино\",Вечернее кино\n" + HLS + "104/index.m3u8\n"
                + "#EXTINF:-1 group-title=\"Новости\",Апрель\n" + HLS + "102/index.m3u8\n"
                + "#EXTINF:-1 group-title=\"Кино\",Боевик\n" + HLS + "101/index.m3u8\n").getPath(), name, null);
        // A new Imports per call makes a count of 1 mean this import finished.
        until("import of " + name, () -> imports.loaded.get() == 1);
        // Returns the stored row, so callers get its database id and channels.
        return stored(name);
    }

    private File m3u(String name, String text) throws IOException {
        File file = new File(app.getCacheDir(), name);
        // Files.write replaces an existing file of the same name.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private Playlist stored(String name) {
        // blockingFirst takes the current rows from the DAO's stream; the first row with a
        // matching name is returned, and null if none matches.
        for (Playlist p : Database.getInstance(app).getDatabase().playlistDao().getAll().blockingFirst()) {
            if (name.equals(p.getName())) return p;
        }
        return null;
    }

    private static List<Channel> channels(Playlist playlist, PlaylistCategory category, int index) {
        // CATEGORY selects the group by index; any other category returns the full channel list.
        return category == PlaylistCategory.CATEGORY ? playlist.getChannelsByCategory(index) : playlist.getChannels();
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        // Items must be Channels or Playlists; names are collected in list order.
        for (Object o : items) names.add(o instanceof Channel ? ((Channel) o).getName() : ((Playlist) o).getName());
        return names;
    }

    private static List<String> schemes(String path) {
        List<String> schemes = new ArrayList<>();
        for (Map<String, Object> r : AppServer.requests()) {
            // Keeps the scheme of each request to exactly this path, in the order the server
            // recorded them.
            if (path.equals(r.get("path"))) schemes.add((String) r.get("scheme"));
        }
        return schemes;
    }

    /** The first view of the class (with that image resource, unless 0) under root. */
    private static View find(View root, Class<?> type, int imageRes) {
        // Depth-first and parent before children; with a nonzero imageRes, only an ImageView whose
        // drawable came from that resource matches.
        if (type.isInstance(root) && (imageRes == 0 || (((ImageView) root).getDrawable() != null
                && shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == imageRes))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, imageRes);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step and the deadline is 60 seconds from the first
        // call.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Runs main-thread work due in the next 50 ms, such as LiveData posts and callbacks on
            // the paused main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Gives background executors real time to run between looper steps.
            Thread.sleep(50);
        }
    }
}
