/*
 * Sends a channel's live stream to a Cast receiver through ExoPlayer's CastPlayer. The constructor
 * gets the shared CastContext, and the no-argument initializeCast() must run first to create the
 * player: the channel overload and updateCast register the session listener and load items only
 * when the player exists, and pause, play and stop use it directly. For each channel the metadata
 * is built first, then the MediaInfo that embeds it, then a queue item from that MediaInfo, so
 * these steps must keep this order. When a cast session becomes available, the item is loaded and
 * a state listener reports readiness through CastInterface.
 */
package alnera.ru.ctv.Cast;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.images.WebImage;

import alnera.ru.datachannels.Channel;

public class Cast {
    private Context context;
    private CastPlayer castPlayer;
    private CastContext castContext;
    private Channel currentChannel;
    /**
     * Reset to false for each new queue item, and set to true on the first READY state while
     * context and currentChannel are both set.
     */
    private boolean isPlayerStateChange = false;
    private MediaInfo mediaInfo;
    private MediaMetadata mediaMetadata;

    private CastInterface castInterface;
    private Player.Listener playerListener;

    public void initializeCast(){
        this.castPlayer = new CastPlayer(castContext);
    }

    public void initializeCast(Channel channel){

        currentChannel = channel;
        setUpMediaCastMovieData(channel);
        setMediaInfo(channel);
        setCastQueueItem();
    }

    // setting a suitable picture and title for the cast
    private void setUpMediaCastMovieData(Channel movie) {
        // A new object is made on each call because addImage appends, so reusing one object would
        // keep the previous channel's image.
        mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        if (movie != null) {
            // If getName_ru throws, the fixed generic title is used instead.
            try {
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, movie.getName_ru());
            }catch (Exception e){
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, "Трансляция телеканала");
            }
            mediaMetadata.addImage(new WebImage(Uri.parse(movie.getImage())));
        }
    }

    // setting a media info for cast
    private void setMediaInfo(Channel channel) {
        String url, concat = "";
        if(channel != null) {
            url = channel.getUrl();
            if(!channel.getIs_foreign() && url.contains("https")){
                String[] urls = url.split("://");
                concat = "http://" + urls[1];
            }else concat = url;

            // When channel is null nothing is rebuilt, and mediaInfo keeps the previous channel's
            // value.
            mediaInfo = new MediaInfo.Builder(concat)
                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .setContentType("video/x-unknown")
                    .setMetadata(mediaMetadata)
                    .build();
        }
    }

    // setting media for cast
    private void setCastQueueItem() {
        // Built from the current mediaInfo, so setMediaInfo must run first. The session callback
        // below captures this same item.
        MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(mediaInfo).build();
        isPlayerStateChange = false;

        if(castPlayer != null) {
            // Each call replaces the availability listener. Each session start replaces the
            // previous state listener on the player.
            castPlayer.setSessionAvailabilityListener(new SessionAvailabilityListener() {
                @Override
                public void onCastSessionAvailable() {
                    // Loads the captured item from position 0 ms each time a session becomes
                    // available.
                    castPlayer.loadItem(mediaQueueItem, 0);
                    if (playerListener != null)
                        castPlayer.removeListener(playerListener);
                    playerListener = new Player.Listener() {
                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            // Every change into READY calls onCastReady, so the callback can run
                            // more than once for one item.
                            if (playbackState == Player.STATE_READY) {
                                if(castInterface != null)
                                    castInterface.onCastReady();
                                if((context != null) & (currentChannel != null) & (!isPlayerStateChange)){
                                    isPlayerStateChange = true;
                                }
                            }
                        }
                    };
                    castPlayer.addListener(playerListener);
                }

                @Override
                public void onCastSessionUnavailable() {

                }
            });
        }
    }

    public interface CastInterface{
        void onCastReady();
    }

    public void setCastInterface(CastInterface castInterface){
        this.castInterface = castInterface;
    }

    /**
     * pauseCast and playCast only switch playWhenReady on the existing player, so initializeCast()
     * must have run first.
     */
    public void pauseCast(){
        castPlayer.setPlayWhenReady(false);
    }

    public void playCast(){
        castPlayer.setPlayWhenReady(true);
    }

    public void stopCast(){
        castPlayer.stop();
        castPlayer.release();
    }

    /**
     * Unlike initializeCast(Channel), this also loads the new item at once, so a session that is
     * already connected switches channel without waiting for a new session start.
     */
    public void updateCast(Channel channel){
        currentChannel = channel;
        setUpMediaCastMovieData(channel);
        setMediaInfo(channel);
        setCastQueueItem();
        MediaQueueItem item = new MediaQueueItem.Builder(mediaInfo).build();
        if(castPlayer != null)
            castPlayer.loadItem(item, 0);
    }

    /**
     * True once the no-argument initializeCast() has created the player.
     */
    public boolean castIsInitialized(){
        if(castPlayer == null)
            return false;
        else return true;
    }

    /**
     * CastContext.getSharedInstance returns the Cast framework's single context for the app.
     */
    public Cast(Context c){
        this.context = c;
        castContext = CastContext.getSharedInstance(context);
    }
}
