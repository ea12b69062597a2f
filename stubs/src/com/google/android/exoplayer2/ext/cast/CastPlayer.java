// Stand-in for ExoPlayer's cast extension (com.google.android.exoplayer:extension-cast), not the real library.
// There is no cast device here: no cast session ever becomes available, so the availability listener is
// stored but never called, items are not sent anywhere and the player listeners never fire.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;

import java.util.concurrent.CopyOnWriteArrayList;

public class CastPlayer {

    private final CastContext castContext;
    private final CopyOnWriteArrayList<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private SessionAvailabilityListener sessionAvailabilityListener;
    private boolean playWhenReady;
    private boolean released;

    public CastPlayer(CastContext castContext) {
        this.castContext = castContext;
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        this.sessionAvailabilityListener = listener;
    }

    /** Nothing to load onto without a cast session. */
    public void loadItem(MediaQueueItem item, long positionMs) {
    }

    /** Nothing to load onto without a cast session. */
    public void setMediaItem(MediaItem mediaItem) {
    }

    /** Nothing to prepare without a cast session. */
    public void prepare() {
    }

    public void addListener(Player.Listener listener) {
        if (!released) listeners.addIfAbsent(listener);
    }

    public void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void stop() {
        playWhenReady = false;
    }

    public void release() {
        released = true;
        listeners.clear();
        sessionAvailabilityListener = null;
    }
}
