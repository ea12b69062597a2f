/*
 * Loads one playlist by id and re-sorts each emission with the sort given at construction, then
 * publishes it on the main thread. Adding or removing a favourite edits the favourites list of the
 * currently published playlist, then queues a write of the serialized list on a single-thread
 * executor. onCleared disposes the subscription and stops the executor.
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

import alnera.ru.m3utoolpro.Database.AppDatabase;
import alnera.ru.m3utoolpro.Database.Database;
import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.Database.PlaylistConverter;
import alnera.ru.m3utoolpro.Models.Channel;
import alnera.ru.m3utoolpro.PlaylistCategory;
import alnera.ru.m3utoolpro.PlaylistSort;

public class PlaylistVideoFragmentViewModel extends AndroidViewModel {
    private final AppDatabase database;
    private final Disposable playlistDisposable;
    private final MutableLiveData<Playlist> playlist = new MutableLiveData<>();
    /**
     * A single thread keeps favourite writes in submission order.
     */
    private final ExecutorService favouriteExecutor = Executors.newSingleThreadExecutor();

    public PlaylistVideoFragmentViewModel(@NonNull Application application,
                                          Long playlistId,
                                          PlaylistCategory playlistCategory,
                                          int numberOfChannelToOpenOrFavouriteChannelId,
                                          PlaylistSort playlistSort,
                                          int limit
                                          ) {
        super(application);
        database = Database.getInstance(application).getDatabase();
        playlistDisposable = database.playlistDao().getPlaylist(playlistId).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(singlePlaylist -> {
                    // Re-sorts only when the stored order differs from the order passed to the
                    // constructor.
                    if (singlePlaylist.sort != playlistSort) {
                        singlePlaylist.updateSort(playlistSort);
                    }

                    playlist.setValue(singlePlaylist);
                });
    }

    /**
     * Takes the channel from the main channel list by id and appends it only when it is not
     * already a favourite, so a repeated call writes nothing. The converter is created on the
     * calling thread and used inside the queued write.
     */
    public void addChannelToFavourite(Integer channelId) {
        Playlist databasePlaylist = this.playlist.getValue();
        if (databasePlaylist == null) return;
        Integer channelPosition = databasePlaylist.getChannelPosition(channelId);
        Channel channel = databasePlaylist.getChannels().get(channelPosition);
        Integer favouritePosition = databasePlaylist.getFavouritePosition(channelId);
        if (favouritePosition == null) {
            List<Channel> favourite = databasePlaylist.getFavourite();
            favourite.add(channel);
            PlaylistConverter playlistConverter = new PlaylistConverter();
            favouriteExecutor.execute(() -> database.playlistDao().updateFavourite(databasePlaylist.id, playlistConverter.fromChannels(favourite)));
        }
    }

    public LiveData<Playlist> getPlaylist() {
        return playlist;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (playlistDisposable != null) playlistDisposable.dispose();
        favouriteExecutor.shutdown();
    }

    /**
     * Returns early when the channel is not a favourite. Otherwise it removes the channel by index
     * and queues a write of the shortened list.
     */
    public void removeChannelFromFavourite(Integer channelId) {
        Playlist databasePlaylist = this.playlist.getValue();
        if (databasePlaylist == null) return;
        Integer favouritePosition = databasePlaylist.getFavouritePosition(channelId);
        if (favouritePosition == null) return;
        List<Channel> favourite = databasePlaylist.getFavourite();
        // The int cast makes this remove by index rather than by object.
        favourite.remove((int)databasePlaylist.getFavouritePosition(channelId));
        PlaylistConverter playlistConverter = new PlaylistConverter();
        favouriteExecutor.execute(() -> database.playlistDao().updateFavourite(databasePlaylist.id, playlistConverter.fromChannels(favourite)));
    }
}
