/*
 * Room operations on the playlist table. Writes block the caller and either replace whole rows or
 * set only the channel and favourite columns. Reads come back as RxJava streams. The two update
 * queries take JSON text that is already encoded, so callers must encode the lists themselves, for
 * example with PlaylistConverter.
 */
package alnera.ru.m3utoolpro.Database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

@Dao
public interface PlaylistDao {
    /**
     * A new Playlist has id 0, which lets SQLite assign one; nothing here returns the new id.
     */
    @Insert
    void insert(Playlist playlist);

    /**
     * Matches the row by id and rewrites every column; if no row has that id, nothing changes.
     */
    @Update
    void update(Playlist playlist);

    @Update
    void updateAll(List<Playlist> playlists);

    @Delete
    void delete(Playlist playlist);

    /**
     * The highest order first, so the newest playlist leads the list.
     */
    @Query("SELECT * FROM playlist ORDER BY `order` DESC")
    Flowable<List<Playlist>> getAll();

    /**
     * Re-runs and emits again on any change to the table, even a change to another row.
     */
    @Query("SELECT * FROM playlist WHERE id = :id")
    Flowable<Playlist> getPlaylist(long id);

    /**
     * Fails with EmptyResultSetException when there is no playlist yet.
     */
    @Query("SELECT `order` FROM playlist ORDER BY `order` DESC LIMIT 1")
    Single<Long> getLastOrderPosition();

    @Query("UPDATE playlist SET favourite = :favourite WHERE id = :id")
    void updateFavourite(long id, String favourite);

    @Query("UPDATE playlist SET channels = :channels, favourite = :favourite WHERE id = :id")
    void updateChannelsAndFavourite(long id, String channels, String favourite);
}
