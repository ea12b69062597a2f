/*
 * IPlayerStrategy backed by ExoPlayer. init stores the main and midroll URIs, then builds a
 * SimpleExoPlayer with adaptive track selection, default load control and media audio attributes,
 * and prepares an HLS source for the main URI. The remaining methods delegate to that player, so
 * calling them before init throws because player is still null.
 */
package alnera.ru.ctv.VideoPlayer.Players.Strategy;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;

import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.VideoPlayer.Interfaces.IPlayerStrategy;

public class ExoPlayerStrategy implements IPlayerStrategy {

    private DefaultTrackSelector trackSelector;
    private String hlsVideoUri;
    private String midrollVideoUri;
    private SimpleExoPlayer player;


    /**
     * Must run before the other methods, since it creates the player.
     */
    @Override
    public void init(Context context, String hlsVide, String midroll){
        hlsVideoUri = hlsVide;
        midrollVideoUri = midroll;
        initializationExoPlayer(context);
    }

    public void changeOnMidrollHlsVideo(Context context){

    }

    public void changeOnVideoHlsVideo(Context context){

    }

    private void initializationExoPlayer(Context context) {
        // Adaptive selection lets the track selector switch between HLS variants as measured
        // bandwidth changes.
        ExoTrackSelection.Factory videoSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        trackSelector = new DefaultTrackSelector(context, videoSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);

        // The player is built with the same selector held in the field, which EventLogger later
        // reads.
        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();

        final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build();

        // Passing true lets ExoPlayer request and react to audio focus by itself.
        player.setAudioAttributes(audioAttributes, /* handleAudioFocus= */ true);
        // Prepares the main URI as soon as the player exists.
        setMediaVideoUri(context, hlsVideoUri);

    }

    /**
     * Wraps the URL in an HLS source that loads through a data source using the app's user agent
     * and a bandwidth meter; a null context returns without preparing anything.
     */
    private void setMediaVideoUri(Context context, String hlsUrl){
        if (context == null){
            return;
        }
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();

        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(context, UserAgent.getUserAgent(context), bandwidthMeter);

        HlsMediaSource hlsMediaSource =
                new HlsMediaSource.Factory(dataSourceFactory)
                        .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                        .setMetadataType(3)
                        .setExtractorFactory(new DefaultHlsExtractorFactory())
                        .createMediaSource(MediaItem.fromUri(Uri.parse(hlsUrl)));

        // If the player does not exist yet, building it calls back into this method for
        // hlsVideoUri, so the player is prepared with that URI first and then prepared again with
        // hlsUrl.
        if (player == null){
            initializationExoPlayer(context);
        }

        player.prepare(hlsMediaSource);

    }


    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    /**
     * Replaces only the field: the player keeps the selector it was built with, while
     * addAnalyticsListener uses the new one.
     */
    public void setTrackSelector(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }


    @Override
    public void setPlayWhenReady(boolean playWhenReady){
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void addAnalyticsListener(){
        // EventLogger logs player events, using the field's selector to describe tracks.
        player.addAnalyticsListener(new EventLogger(trackSelector));
    }

    @Override
    public void addListener(Player.Listener eventListener) {
        player.addListener(eventListener);
    }

    /**
     * Same effect as setPlayWhenReady.
     */
    public void setShouldAutoPlay(boolean shouldAutoPlay) {
        player.setPlayWhenReady(shouldAutoPlay);
    }

    public SimpleExoPlayer getPlayer(){
        return player;
    }

    @Override
    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public int getExoPlayerRendererType(int index){
        return player.getRendererType(index);
    }

    @Override
    public void release(){
        if (player != null) {
            player.release();
        }
    }
}
