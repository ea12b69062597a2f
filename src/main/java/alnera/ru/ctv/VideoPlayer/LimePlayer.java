/*
 * Wraps one playback strategy behind delegating calls. initPlayer must run first: it records the
 * requested type, builds an ExoPlayerStrategy, initializes it with the stream URLs and keeps it in
 * the player field that the other methods delegate to. Several methods cast that field to
 * ExoPlayerStrategy to reach ExoPlayer-specific parts such as the track selector and renderer
 * types.
 */
package alnera.ru.ctv.VideoPlayer;

import android.content.Context;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import alnera.ru.ctv.VideoPlayer.Interfaces.IPlayerStrategy;
import alnera.ru.ctv.VideoPlayer.Players.Strategy.ExoPlayerStrategy;
import alnera.ru.ctv.VideoPlayer.Players.Strategy.PlayerType;

public class LimePlayer {
    private IPlayerStrategy player;
    private PlayerType currentPlayerType;

    ///////////
    // public api
    ////////////

    public void addAnalyticsListener() {
        player.addAnalyticsListener();
    }

    public void addListener(Player.Listener listener) {
        player.addListener(listener);
    }

    /**
     * The type argument is only recorded; an ExoPlayerStrategy is built for every type, which is
     * what makes the casts below hold.
     */
    public IPlayerStrategy initPlayer(Context context, PlayerType type, String hlsVideoUri, String urlSound) {
        currentPlayerType = type;

        player = new ExoPlayerStrategy();
        player.init(context, hlsVideoUri, urlSound);

        return player;
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Before initPlayer there is no player, so this reports true rather than failing.
     */
    public boolean getPlayWhenReady() {
        if (player != null) {
            return player.getPlayWhenReady();
        }

        return true;
    }

    public void trySetPlayWhenReady(boolean trigger) {
        if (player != null) {
            player.setPlayWhenReady(trigger);
        }
    }

    /**
     * Unlike the null-checked methods, this and getExoPlayer throw NullPointerException if called
     * before initPlayer.
     */
    public int getExoPlayerRendererType(int index) {
        return ((ExoPlayerStrategy)player).getExoPlayerRendererType(index);
    }

    public SimpleExoPlayer getExoPlayer() {
        return ((ExoPlayerStrategy)player).getPlayer();
    }

    public DefaultTrackSelector getExoPlayerTrackSelector() {
        if (player != null) {
             return ((ExoPlayerStrategy)player).getTrackSelector();
        }

        return null;
    }

    public void setExoPlayerTrackSelector(DefaultTrackSelector trackSelector) {
        if (player != null) {
            ((ExoPlayerStrategy)player).setTrackSelector(trackSelector);
        }
    }

    public void chandeOnVideoHlsVideo(Context context) {
        ((ExoPlayerStrategy)player).changeOnVideoHlsVideo(context);
    }

    public void changeOnMidRollHlsVideo(Context context) {
        ((ExoPlayerStrategy)player).changeOnMidrollHlsVideo(context);
    }


}
