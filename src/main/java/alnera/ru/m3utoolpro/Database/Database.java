/*
 * Builds the Room file "m3utoolpro_playlists" on the first getInstance call and returns the same
 * holder afterwards, so all callers share one database object.
 */
package alnera.ru.m3utoolpro.Database;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one playlist database of the process.
 */
public class Database {
    private static Database instance;
    private final AppDatabase database;

    private Database(Context context) {
        // Only the application context is kept, so an Activity passed in is not held for the life
        // of the process.
        database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "m3utoolpro_playlists").build();
    }

    /**
     * synchronized, so two threads that race on the first call can't build two databases; the
     * context of any later call is ignored.
     */
    public static synchronized Database getInstance(Context context) {
        if (instance == null) {
            instance = new Database(context);
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }
}
