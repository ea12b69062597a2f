/*
 * Subscribes at construction to the list of all playlists and re-publishes each emission on the
 * main thread through LiveData. Delete and update calls are queued on the executor.
 * downloadPlaylist settles on a name and passes the caller's callback straight to DownloadFile.
 * The subscription and executor are released in onCleared.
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
import alnera.ru.m3utoolpro.Database.AppDatabase;
import alnera.ru.m3utoolpro.Database.Database;
import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.Util;

/**
 * Publishes every stored playlist. All writes run off the main thread on a single background executor.
 */
public class PlaylistFragmentViewModel extends AndroidViewModel {
    private final AppDatabase database;
    private final MutableLiveData<List<Playlist>> playlist = new MutableLiveData<>();
    private final Disposable playlistDisposable;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public PlaylistFragmentViewModel(@NonNull Application application) {
        super(application);
        database = Database.getInstance(application).getDatabase();
        // The query runs on a new thread, and each emitted list is set on the main thread.
        playlistDisposable = database.playlistDao().getAll().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playlist::setValue);
    }

    /**
     * Queues the delete; the LiveData changes only if the database stream emits again.
     */
    public void deletePlaylist(Playlist playlist) {
        executor.execute(() -> database.playlistDao().delete(playlist));
    }

    /**
     * A given name is cleaned first. If the name is missing or cleans down to empty, the last URL
     * path segment is used: "a/b/tv.m3u" gives "tv.m3u", and "a/b/" gives "b" because split drops
     * trailing empty strings.
     */
    public void downloadPlaylist(String url, String playlistName, DownloadFileInterface downloadFileInterface) {
        if (playlistName != null && playlistName.length() > 0) {
            playlistName = Util.makeNameCorrect(playlistName);
        }
        if (playlistName == null || playlistName.length() < 1) {
            String[] array = url.split("/");
            playlistName = array[array.length -1];
        }
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.downloadFileAsync(getApplication(), url, playlistName, downloadFileInterface);
    }

    public LiveData<List<Playlist>> getPlaylist() {
        return playlist;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (playlistDisposable != null) playlistDisposable.dispose();
        executor.shutdown();
    }

    /**
     * Queues a single-playlist update behind any earlier writes.
     */
    public void updatePlaylist(Playlist playlists) {
        executor.execute(() -> database.playlistDao().update(playlists));
    }

    /**
     * Queues one DAO call that updates the whole list.
     */
    public void updatePlaylists(List<Playlist> playlistItemArray) {
        executor.execute(() -> database.playlistDao().updateAll(playlistItemArray));
    }
}
