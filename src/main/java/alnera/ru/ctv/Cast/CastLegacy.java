/*
 * Plays a TV channel on a Cast receiver through ExoPlayer's CastPlayer. The constructor binds to
 * the shared CastContext and only logs cast state changes. initializeCast(ChannelData) creates the
 * player lazily, builds metadata and then a media item that embeds it, attaches a session
 * listener, and loads and prepares the item. stopCast releases and clears the player, so the next
 * initializeCast builds a fresh one. The player, media item and metadata are kept as state between
 * these calls.
 */
package alnera.ru.ctv.Cast;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.cast.framework.CastContext;

import datobfuscated.cast.CastSessionListener;

import alnera.ru.domain.models.playlist.ChannelData;
import alnera.ru.domain.utils.LogD;

public class CastLegacy {

    private CastInterface castInterface;
    private CastPlayer castPlayer;
    private Context context;
    private CastContext castContext;
    private MediaItem mediaItem;
    private MediaMetadata mediaMetadata;
    private ChannelData currentChannel;
    private boolean isPlayerStateChange = false;

    public CastLegacy(Context context) {
        // Only the application context is kept, so the caller's activity is not held; the shared
        // CastContext is looked up with the given context.
        this.context = context.getApplicationContext();
        castContext = CastContext.getSharedInstance(context);
        castContext.addCastStateListener(castState -> logCastState(castState));
    }

    private boolean castIsInitialized() {
        return castPlayer != null;
    }

    private void setCastQueueItem() {
        isPlayerStateChange = false;
        if (castPlayer != null) {
            // Each call replaces the player's session availability listener with a new one bound
            // to this object.
            castPlayer.setSessionAvailabilityListener(new CastSessionListener(this));
        }
    }

    private static void logCastState(int castState) {
        LogD.d("chromecast", "castState " + castState);
    }

    private void setMediaInfo(ChannelData channel) {
        if (channel != null) {
            String url = channel.getStream().getCommon();

            if (!channel.isForeign() && url.contains("https")) {
                url = url.replace("https://", "http://");
            }

            // The item captures whatever mediaMetadata holds now, so setUpMediaCastMovieData must
            // run first; with a null channel the previous item stays.
            mediaItem = new MediaItem.Builder()
                    .setUri(url)
                    .setMimeType(MimeTypes.VIDEO_UNKNOWN)
                    .setMediaMetadata(mediaMetadata)
                    .build();
        }
    }

    private void setUpMediaCastMovieData(ChannelData channel) {
        if (channel != null) {
            try {
                mediaMetadata = new MediaMetadata.Builder()
                        .setTitle(channel.getRuName())
                        .build();
            } catch (Exception e) {
                // Any failure reading the Russian name falls back to a fixed generic title, so the
                // item always has metadata.
                mediaMetadata = new MediaMetadata.Builder()
                        .setTitle("Трансляция телеканала")
                        .build();
            }
        }
    }

    public void initializeCast(ChannelData channel) {
        if (!castIsInitialized()) {
            initializeCast();
        }

        currentChannel = channel;
        setUpMediaCastMovieData(channel);
        setMediaInfo(channel);
        setCastQueueItem();
        // A null channel still creates the player and resets the listener but loads nothing.
        if (channel != null) {
            castPlayer.setMediaItem(mediaItem);
            castPlayer.prepare();
        }
    }

    public void updateCast(ChannelData channel) {
    }

    /**
     * Requires initializeCast to have run first, since castPlayer is null until then and again after stopCast.
     */
    public void stopCast() {
        castPlayer.stop();
        castPlayer.release();
        // Clearing the reference makes castIsInitialized false, so the next initializeCast builds
        // a new player.
        castPlayer = null;
    }

    public void setCastInterface(CastInterface playerInterface) {
        this.castInterface = playerInterface;
    }

    private void initializeCast() {
        castPlayer = new CastPlayer(castContext);
    }

    public interface CastInterface {
        void onCastReady();
    }
}
