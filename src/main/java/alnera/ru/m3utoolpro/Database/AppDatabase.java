/*
 * Room database with one table, playlist, at schema version 1; its list columns are stored through
 * PlaylistConverter.
 */
package alnera.ru.m3utoolpro.Database;

import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

@androidx.room.Database(entities = {Playlist.class}, version = 1, exportSchema = false)
@TypeConverters(PlaylistConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    public abstract PlaylistDao playlistDao();
}
