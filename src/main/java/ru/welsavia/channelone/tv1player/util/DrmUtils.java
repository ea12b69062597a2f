/*
 * Maps a DRM scheme name to ExoPlayer's scheme UUID constant, and throws the library's
 * unsupported-scheme exception for any other name.
 */
package ru.welsavia.channelone.tv1player.util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.util.Locale;
import java.util.UUID;

public final class DrmUtils {

    private DrmUtils() {
    }

    /**
     * The scheme UUID for a DRM name ("widevine", "playready" or "clearkey", any case).
     */
    public static UUID getDrmUuid(String drmScheme) throws UnsupportedDrmException {
        // Locale.ROOT keeps the lower-casing independent of the device language, so "WIDEVINE"
        // still matches.
        switch (drmScheme.toLowerCase(Locale.ROOT)) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            case "clearkey":
                return C.CLEARKEY_UUID;
            default:
                // Unknown names, including the empty string, end here.
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
    }
}
