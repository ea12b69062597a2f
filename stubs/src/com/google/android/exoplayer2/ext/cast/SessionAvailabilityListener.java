// Stand-in for ExoPlayer's cast extension (com.google.android.exoplayer:extension-cast), not the real library.
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {

    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
