/*
 * Loads one playlist by id as a reactive stream, applies the chosen sort to each emission and
 * publishes it through LiveData on the main thread. Favourite and rename edits first change the
 * lists of the playlist currently held in LiveData, then queue a write of the serialized lists on
 * a single-thread executor. updatePlaylistByLink downloads the playlist's URL, passes the file to
 * FTPConverter, and reports the outcome through the caller's callback. onCleared disposes the
 * subscription and shuts down the executor.
 */
package alnera.ru.ctv.ViewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import alnera.ru.ctv.Download.DownloadFile;
import alnera.ru.ctv.Download.Interface.DownloadFileInterface;
import alnera.ru.ctv.ViewModels.Interfaces.ContentFragmentViewModelUpdateInterface;
import alnera.ru.m3utoolpro.Database.AppDatabase;
import alnera.ru.m3utoolpro.Database.Database;
import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.Database.PlaylistConverter;
import alnera.ru.m3utoolpro.FTPConverter;
import alnera.ru.m3utoolpro.Models.Channel;
import alnera.ru.m3utoolpro.PlaylistSort;
import alnera.ru.m3utoolpro.UpdatePlaylistInterface;
import alnera.ru.m3utoolpro.Util;

public class ContentFragmentViewModel extends AndroidViewModel {
    private final AppDatabase database;
    private final Disposable playlistDisposable;
    private final MutableLiveData<Playlist> playlist = new MutableLiveData<>();
    /**
     * Last sort requested through sortPlaylist. It is reapplied to every emission from the
     * database, so reloaded data keeps the user's order.
     */
    private PlaylistSort playlistSort = PlaylistSort.DEFAULT;
    /**
     * A single thread runs the database writes one at a time, in the order they were submitted.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

    /**
     * Subscribes as soon as the view model is built. The query runs on a new thread, and results
     * are set on the main thread, where LiveData.setValue must be called.
     */
    public ContentFragmentViewModel(@NonNull Application application, Long playlistId) {
        super(application);
        database = Database.getInstance(application).getDatabase();
        playlistDisposable = database.playlistDao().getPlaylist(playlistId).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(singlePlaylist -> {
                    // Re-sorts only when the stored order differs from the requested one.
                    if (singlePlaylist.sort != playlistSort) {
                        singlePlaylist.updateSort(playlistSort);
                    }
                    playlist.setValue(singlePlaylist);
                });
    }

    /**
     * Appends the channel to the favourites list obtained from the loaded playlist and queues a
     * write of that list. It does nothing if no playlist has arrived yet.
     */
    public void addChannelToFavourites(Channel channel) {
        Playlist databasePlaylist = playlist.getValue();
        if (databasePlaylist == null) return;
        List<Channel> newListFavouriteChannels = databasePlaylist.getFavourite();
        newListFavouriteChannels.add(channel);
        // The write runs off the main thread on a shared executor.
        writeExecutor.execute(() -> {
            PlaylistConverter playlistConverter = new PlaylistConverter();
            database.playlistDao().updateFavourite(databasePlaylist.getId(), playlistConverter.fromChannels(newListFavouriteChannels));
        });
    }

    public LiveData<Playlist> getPlaylist() {
        return playlist;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (playlistDisposable != null) playlistDisposable.dispose();
        writeExecutor.shutdown();
    }

    /**
     * Looks up the channel's favourite position by id. It writes only when the channel is found,
     * so a non-favourite channel leaves the database untouched.
     */
    public void removeChannelFromFavourites(Channel channel) {
        Playlist databasePlaylist = playlist.getValue();
        if (databasePlaylist == null) return;
        List<Channel> newListFavouriteChannels = databasePlaylist.getFavourite();
        Integer favouritePosition = databasePlaylist.getFavouritePosition(channel.getId());
        if (favouritePosition != null) {
            // The int cast selects List.remove(int index); passing the Integer would call
            // remove(Object) and search for an equal element instead.
            newListFavouriteChannels.remove((int)favouritePosition);
            writeExecutor.execute(() -> {
                PlaylistConverter playlistConverter = new PlaylistConverter();
                database.playlistDao().updateFavourite(databasePlaylist.getId(), playlistConverter.fromChannels(newListFavouriteChannels));
            });
        }
    }

    /**
     * Cleans the new name with Util.makeNameCorrect and stops if the result is empty or no
     * playlist is loaded. The name is changed in both the channel list and the favourites list,
     * and both are written in one DAO call.
     */
    public void renameChannel(int channelId, String channelName) {
        String newChannelName = Util.makeNameCorrect(channelName);
        Playlist databasePlaylist = playlist.getValue();
        if (databasePlaylist == null || newChannelName.length() <= 0) return;
        if (databasePlaylist.sort != PlaylistSort.DEFAULT) { // нужно обновить сортировку, чтобы не было проблем с позицией каналов
            databasePlaylist.updateSort(PlaylistSort.DEFAULT);
        }
        if (databasePlaylist.getChannels() != null) {
            Integer channelPosition = databasePlaylist.getChannelPosition(channelId);
            if (channelPosition != null) {
                databasePlaylist.getChannels().get(channelPosition).setName(newChannelName);
            }
        }
        if (databasePlaylist.getFavourite() != null) {
            Integer favouritePosition = databasePlaylist.getFavouritePosition(channelId);
            if (favouritePosition != null) {
                databasePlaylist.getFavourite().get(favouritePosition).setName(newChannelName);
            }
        }
        writeExecutor.execute(() -> {
            PlaylistConverter playlistConverter = new PlaylistConverter();
            database.playlistDao().updateChannelsAndFavourite(databasePlaylist.getId(), playlistConverter.fromChannels(databasePlaylist.getChannels()), playlistConverter.fromChannels(databasePlaylist.getFavourite()));
        });
    }

    /**
     * Stores the sort even when no playlist is loaded, so the first emission is sorted with it.
     * Observers are re-notified only when the order actually changes.
     */
    public void sortPlaylist(PlaylistSort playlistSort) {
        this.playlistSort = playlistSort;
        Playlist databasePlaylist = playlist.getValue();
        if (databasePlaylist == null) return;
        if (databasePlaylist.sort != playlistSort) {
            databasePlaylist.updateSort(playlistSort);
            playlist.setValue(databasePlaylist);
        }
    }

    /**
     * Replaces the stored favourites with the given list as a whole; the playlist held in LiveData
     * is not modified here.
     */
    public void updateFavourites(List<Channel> newFavourites) {
        Playlist databasePlaylist = playlist.getValue();
        if (databasePlaylist == null) return;
        writeExecutor.execute(() -> {
            PlaylistConverter playlistConverter = new PlaylistConverter();
            database.playlistDao().updateFavourite(databasePlaylist.getId(), playlistConverter.fromChannels(newFavourites));
        });
    }

    /**
     * A null or empty URL triggers onNoLinks without downloading. Otherwise the file is downloaded
     * under the playlist's name and handed to FTPConverter. A download error and a conversion
     * failure both end in onFailure.
     */
    public void updatePlaylistByLink(ContentFragmentViewModelUpdateInterface contentFragmentViewModelUpdateInterface) {
        Playlist databasePlaylist = playlist.getValue();
        if (databasePlaylist == null) return;
        if (databasePlaylist.getUrl() == null || databasePlaylist.getUrl().length() < 1) {
            contentFragmentViewModelUpdateInterface.onNoLinks();
            return;
        }

        DownloadFile downloadFile = new DownloadFile();
        downloadFile.downloadFileAsync(getApplication(), databasePlaylist.getUrl(), databasePlaylist.getName(), new DownloadFileInterface() {
            @Override
            public void onDownloadedSuccess(String url, String fileName, String originalLink) {
                FTPConverter ftpConverter = new FTPConverter(getApplication());
                ftpConverter.updatePlaylist(databasePlaylist, url, new UpdatePlaylistInterface() {
                    @Override
                    public void onPlaylistUpdateFailure() {
                        contentFragmentViewModelUpdateInterface.onFailure();
                    }

                    @Override
                    public void onPlaylistUpdatedSuccessfully() {
                        contentFragmentViewModelUpdateInterface.onSuccess();
                    }
                });
            }

            @Override
            public void onDownloadError() {
                contentFragmentViewModelUpdateInterface.onFailure();
            }
        });
    }
}
