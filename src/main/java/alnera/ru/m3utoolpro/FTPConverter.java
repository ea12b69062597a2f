/*
 * Imports M3U playlists into the app database and refreshes stored ones. A picked document is
 * copied to playlist.m3u in the app's files directory, parsed with ParserM3U, given a cleaned name
 * and inserted with an order one past the value from getLastOrderPosition, on an RxJava background
 * thread. Results go to the optional FTPConverterInterface, while updatePlaylist reparses a file
 * into an existing playlist and reports through UpdatePlaylistInterface. Every device import uses
 * the same copy path, so each one overwrites the previous copy.
 */
package alnera.ru.m3utoolpro;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.room.EmptyResultSetException;

import io.reactivex.schedulers.Schedulers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import alnera.ru.m3utoolpro.Database.AppDatabase;
import alnera.ru.m3utoolpro.Database.Database;
import alnera.ru.m3utoolpro.Database.Playlist;

public class FTPConverter {

    public static final int PICK_FILE_REQUEST_CODE = 1000;
    private final AppDatabase db;
    /**
     * Null when built with the one-argument constructor; each use checks for null, and without it
     * readFile also stores playlists that have no channels.
     */
    private FTPConverterInterface ftpConverterInterface;
    private final Context context;


    public FTPConverter(Context context){
        this.context = context;
        this.db = Database.getInstance(context).getDatabase();
    }


    public FTPConverter(Context context, FTPConverterInterface ftpConverterInterface) {
        this.context = context;
        this.ftpConverterInterface = ftpConverterInterface;
        this.db = Database.getInstance(context).getDatabase();
    }


    /**
     * Prefers the provider's DISPLAY_NAME; any failure, such as a null or empty cursor, falls back
     * to the part of the URI path after the last slash, and a URI with no path yields null.
     */
    private String getNameFromURI(Context context, Uri uri) {
        try (Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null)) {
            returnCursor.moveToFirst();
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            return returnCursor.getString(nameIndex);
        } catch (Exception ex) {
            String result = uri.getPath();
            try {
                int cut = result.lastIndexOf("/");
                result = result.substring(cut + 1);
            } catch (Exception ignored) {

            }
            return result;
        }
    }


    public void readFile(String pathFile, String playlistName, String playlistUrl) {
        Playlist playlist;
        playlist = ParserM3U.getPlaylist(ParserM3U.openFromFile(pathFile));

        // Without a callback the playlist is stored even when empty; with one, a parse that finds
        // no channels reports onReadingError and nothing is stored.
        if (ftpConverterInterface == null || playlist.getChannels().size() >= 1) {
            if(playlistUrl != null) {
                playlist.setUrl(playlistUrl);
            }
            setPlaylistName(playlist, playlistName);
        } else {
            ftpConverterInterface.onReadingError();
        }
    }


    public void readFileFromDevice(Context context, Intent data, String playlistName) {
        // A null result Intent ends the call with no callback.
        if (data != null) {
            Uri uri = data.getData();
            // The picked content is copied to a local file in 4096-byte chunks because the parser
            // opens files by path.
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                 FileOutputStream out = new FileOutputStream(context.getFilesDir().getPath() + "/playlist.m3u")) {

                int read;
                byte[] bytes = new byte[4096];
                while ((read = inputStream.read(bytes)) != -1) {
                    out.write(bytes, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy reports onReadingError and returns before any parsing.
                if (ftpConverterInterface != null) {
                    ftpConverterInterface.onReadingError();
                }
                return;
            }

            // Only an empty name is replaced by the document's display name, so a name the user
            // typed takes precedence.
            if (playlistName.length() < 1) {
                playlistName = getNameFromURI(context, uri);
            }

            // Device imports pass a null URL, so setUrl is skipped in readFile.
            readFile(context.getFilesDir().getPath() + "/playlist.m3u", playlistName, null);
        }
    }


    /**
     * Called from the Rx observer thread, so the insert and the success callback both run off the
     * caller's thread.
     */
    private void insertPlaylistWithOrder(Playlist playlist, long order, FTPConverterInterface ftpConverterInterface) {
        playlist.setOrder(order);
        db.playlistDao().insert(playlist);
        if (ftpConverterInterface != null) {
            ftpConverterInterface.onPlaylistLoadedSuccessful();
        }

    }


    public void setPlaylistName(final Playlist playlist, String name){
        // The default title is applied before cleaning, so a name made only of removed characters,
        // such as "##", is stored empty.
        if(name == null || name.length() < 1) {
            name = context.getString(R.string.new_playlist_title);
        }

        playlist.setName(Util.makeNameCorrect(name));

        // Order is one past the stored last position, e.g. 4 gives 5; an EmptyResultSetException
        // means no rows yet, so the first playlist gets 0. Any other error inserts nothing and
        // fires no callback.
        db.playlistDao().getLastOrderPosition()
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(
                        lastOrder -> {
                            insertPlaylistWithOrder(playlist, lastOrder + 1, ftpConverterInterface);
                        },
                        throwable -> {
                            // An empty table means this is the first playlist
                            if(throwable instanceof EmptyResultSetException){
                                insertPlaylistWithOrder(playlist, 0, ftpConverterInterface);
                            }
                        }
                );
    }


    public void updatePlaylist(Playlist playlistForUpdate, String path, UpdatePlaylistInterface reloadPlaylist) {
        Playlist newPlaylist = ParserM3U.getPlaylist(ParserM3U.openFromFile(path));

        // A file that parses to no channels reports failure and leaves the stored playlist
        // untouched.
        if(newPlaylist.getChannels().size() < 1){
            reloadPlaylist.onPlaylistUpdateFailure();
        } else {

            // Only channels and categories are replaced; name, URL and order on the given object
            // stay as they were.
            playlistForUpdate.setChannels(newPlaylist.getChannels());
            playlistForUpdate.setCategories(newPlaylist.getCategories());
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                db.playlistDao().update(playlistForUpdate);
            });
            // shutdown lets the queued update finish and ends the thread once it has.
            executor.shutdown();

            // Fires on the caller's thread right after the update is queued, without waiting for
            // the write.
            reloadPlaylist.onPlaylistUpdatedSuccessfully();
        }
    }
}
