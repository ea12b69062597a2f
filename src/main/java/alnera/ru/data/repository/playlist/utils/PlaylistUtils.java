/*
 * Singleton holding one check of whether a timestamp plus a delay has already passed.
 */
package alnera.ru.data.repository.playlist.utils;

import org.jetbrains.annotations.NotNull;

public final class PlaylistUtils {

    @NotNull
    public static final PlaylistUtils INSTANCE = new PlaylistUtils();

    private PlaylistUtils() { }

    public final boolean isPlaylistExpired(long playlistTimestamp, int delayMinutes) {
        boolean result;
        try {
            // The timestamp is in seconds and the delay in minutes, both turned into milliseconds;
            // for example, timestamp 1,000 with delay 5 expires at 1,300,000 ms.
            result = System.currentTimeMillis() >= ((playlistTimestamp * 1000) + (delayMinutes * 60000));
        } catch (Exception e) {
            result = true;
        }
        return result;
    }
}
