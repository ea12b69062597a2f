/*
 * Wraps a SimpleExoPlayer behind IPlayerStrategy for HLS playback. init builds the player, its
 * adaptive track selector and an HLS media source in one pass, then prepares the player. Every
 * other method that touches player needs init to have run first; release is the only one that
 * checks for null. One bandwidth meter feeds both the adaptive track selection and the data
 * source, so measured download speed steers which variant is chosen. The track selector is kept as
 * a field so the analytics logger and callers can reach it after init.
 */
package alnera.ru.ctvshka.VideoPlayer.Player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;

import alnera.ru.ctvshka.Others.Ua;
import alnera.ru.ctvshka.VideoPlayer.Interfaces.IPlayerStrategy;

public class ExoPlayerStrategy implements IPlayerStrategy {
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;

    @Override
    public void init(Context context, String contentUrl) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // AdaptiveTrackSelection switches between HLS variants using the bandwidth estimate from
        // this meter. The same meter is given to the data source below.
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);
        LoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context), trackSelector, loadControl);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build();

        // Passing true lets the player handle audio focus itself, based on the media/movie
        // attributes built above.
        player.setAudioAttributes(audioAttributes, true);
        // Playlist and segment requests carry the app's user agent from Ua and report their
        // transfers to the bandwidth meter.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Ua.getUa(context), bandwidthMeter);
        MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory()).createMediaSource(Uri.parse(contentUrl));
        // Preparing starts loading but not playback; playback begins only after setPlayWhenReady
        // or setShouldAutoPlay passes true.
        player.prepare(mediaSource);
    }

    @Override
    public void release() {
        if (player != null){
            player.release();
        }
    }

    @Override
    public void setPlayWhenReady(boolean isPlayWhenReady) {
        player.setPlayWhenReady(isPlayWhenReady);
    }

    @Override
    public boolean getPlayWhenReady() {
        return false;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        player.addListener(listener);
    }

    @Override
    public void addAnalyticsListener() {
        // EventLogger takes the track selector so its log can include the selected tracks. Each
        // call adds another logger.
        player.addAnalyticsListener(new EventLogger(trackSelector));
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    /**
     * The player keeps the selector it was built with in init. Replacing the field only changes
     * what getTrackSelector and later addAnalyticsListener calls use.
     */
    public void setTrackSelector(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void setShouldAutoPlay(boolean shouldAutoPlay){
        player.setPlayWhenReady(shouldAutoPlay);
    }

    public int getExoPlayerRendererType(int index){
        return player.getRendererType(index);
    }

}
