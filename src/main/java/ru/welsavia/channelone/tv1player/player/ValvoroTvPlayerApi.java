/*
 * The control surface of one playback session. start hands over the data source, completion
 * callbacks, an initial hidden flag and statistics callbacks. The transport, position and state
 * methods then act on that session. The set listener methods register observers for player and
 * widget events, and the two nested interfaces add events for seek permission and item changes.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Date;

import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * The player as its fragment and host use it. Times are in milliseconds.
 */
public interface ValvoroTvPlayerApi extends StatisticMethods {

    /**
     * isHidden is passed in at start together with the source, so the first state is set before
     * playback begins.
     */
    void start(PlayerDataSource playerDataSource,
               CompletionCallbacks completionCallbacks,
               boolean isHidden,
               ValvoroStatiscticCallbacks valvoroTrackerCallbacks);

    void resume();

    void pause();

    void stop();

    void setDisplay(PlayerView display);

    void setVolumeEnabled(boolean enabled);

    void seekTo(long positionInMillis);

    /**
     * Position in milliseconds; getCurrentWindowIndex gives the playlist entry that position
     * belongs to.
     */
    long getCurrentPlaybackPosition();

    int getCurrentWindowIndex();

    long getDuration();

    /**
     * Returns a Date, unlike the millisecond longs of the position and duration getters.
     */
    Date getCurrentTime();

    String getTitle();

    ValvoroPlayerMetaInfo getMetaInfo();

    /**
     * One of the VideoPlayer.State values, the same enum that RestrictionsListener reports.
     */
    VideoPlayer.State getState();

    boolean getSeekState();

    boolean getFullScreenState();

    VolumeState getVolumeState();

    /**
     * setItem and getItem pair up, and a change can be observed through OnItemChangeListener.
     */
    void setItem(Item item);

    Item getItem();

    /**
     * setQuality and getQuality pair up, and changes are also reported to the
     * OnQualityChangeListener.
     */
    void setQuality(Quality quality);

    Quality getQuality();

    void setToolbarListener(ValvoroPlayerToolbarListener listener);

    /**
     * Takes no listener, unlike the other setters that register observers.
     */
    void setInternalOnBufferingChangedListener();

    void setCallbacksListener(PlayerCallbacks playerCallbacksListener);

    void setOnStateChangedListener(VideoPlayer.OnStateChangedListener listener);

    void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener listener);

    void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener listener);

    void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener listener);

    void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener listener);

    void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener listener);

    void setOnSeekingListener(VideoPlayer.OnSeekingListener listener);

    void setOnErrorListener(VideoPlayer.OnErrorListener listener);

    void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener listener);

    void setOnAvailableQualitiesListener(VideoPlayer.OnAvailableQualitiesListener listener);

    void setOnCaptionsChangeListener(VideoPlayer.OnCaptionsChangeListener listener);

    void setOnCaptionsAvailableListener(VideoPlayer.OnCaptionsAvailableListener listener);

    void setOnSkipNextListener(VideoPlayer.OnSkipNextListener listener);

    void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener listener);

    void setOnFullScreenChangeListener(OnFullScreenChangeListener listener);

    void setOnSeekAllowedChangeListener(OnSeekAllowedChangeListener listener);

    void setOnVisibilityChangeListener(OnVisibilityChangeListener listener);

    void setOnItemChangeListener(OnItemChangeListener listener);

    /**
     * Receives the new seek permission as a flag.
     */
    interface OnSeekAllowedChangeListener {
        void onSeekAllowedChange(boolean isAllowed);
    }

    /**
     * Receives the item that became current.
     */
    interface OnItemChangeListener {
        void OnItemChange(Item newItem);
    }
}
