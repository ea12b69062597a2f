/*
 * Implements the player strategy on ExoPlayer for HLS streams. init records the stream URL and
 * builds the player: an adaptive track selector, a default load control, media audio attributes,
 * then an HLS media source prepared on the player. The track selector is kept in a field so
 * callers and the event logger can reach it. The player field is shared by the delegating methods;
 * all of them except release assume init has already run.
 */
package alnera.ru.ctvshka.VideoPlayer.Players.Strategy;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;

import alnera.ru.ctvshka.Others.UserAgent;
import alnera.ru.ctvshka.VideoPlayer.Interfaces.IPlayerStrategy;

public class ExoPlayerStrategy implements IPlayerStrategy {
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private String hlsVideoUri;

    /**
     * Reads hlsVideoUri, so init must assign it before calling here.
     */
    private void initializationExoPlayer(Context context) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector.Parameters params = new DefaultTrackSelector.ParametersBuilder().build();
        // The factory gives the selector adaptive track selection driven by measured bandwidth;
        // the parameters are the builder defaults.
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        trackSelector.setParameters(params);

        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(context,
                new DefaultRenderersFactory(context), trackSelector, loadControl);

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE).build();
        // Passing true lets the player manage audio focus for these attributes.
        player.setAudioAttributes(audioAttributes, true);

        setMediaVideoUri(context, hlsVideoUri);
    }

    /**
     * Each call builds a fresh bandwidth meter and data source factory, sending the app's
     * User-Agent with each request. With a null context nothing is prepared.
     */
    private void setMediaVideoUri(Context context, String url) {
        if (context != null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, UserAgent.getUserAgent(context), bandwidthMeter);

            HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                    .setMetadataType(3)
                    .setExtractorFactory(new DefaultHlsExtractorFactory())
                    .createMediaSource(Uri.parse(url));

            // When called from initializationExoPlayer the player already exists, so the two
            // methods do not recurse.
            if (player == null) {
                initializationExoPlayer(context);
            }

            // prepare starts loading the source; playback begins only once playWhenReady is true.
            player.prepare(videoSource);
        }
    }

    /////////
    // interface block
    /////////

    @Override
    public void init(Context context, String hlsUri, String urlSound) {
        hlsVideoUri = hlsUri;
        initializationExoPlayer(context);
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void addAnalyticsListener() {
        // The EventLogger is built with the current trackSelector field, which may differ from the
        // player's selector after setTrackSelector.
        player.addAnalyticsListener(new EventLogger(trackSelector));
    }

    @Override
    public void addListener(Player.EventListener listener) {
        player.addListener(listener);
    }

    @Override
    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    @Override
    public void setPlayWhenReady(boolean trigger) {
        player.setPlayWhenReady(trigger);
    }

    /////////
    // public api
    /////////

    public int getExoPlayerRendererType(int index) {
        // The index is a renderer position in the player; the result is a C.TRACK_TYPE_* constant
        // such as C.TRACK_TYPE_VIDEO.
        int result = player.getRendererType(index);
        return result;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void changeOnVideoHlsVideo(Context context) {
        // nothing
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    public void setTrackSelector(DefaultTrackSelector trackSelector) {
        // Only replaces the stored reference; the player keeps the selector it was created with.
        this.trackSelector = trackSelector;
    }

    public void setShouldAutoPlay(boolean state) {
        player.setPlayWhenReady(state);
    }
}
