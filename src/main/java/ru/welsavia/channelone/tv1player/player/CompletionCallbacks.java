package ru.welsavia.channelone.tv1player.player;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Quality;

/**
 * What a player reports to its fragment: ad slots, the main video, clicks on the controls and
 * blackouts. The String of the *Started calls is the ad's id, for the debug overlay.
 */
public interface CompletionCallbacks {
    void onPreRollStarted(String adId);

    void onPreRollPaused();

    void onPreRollCompleted();

    void onPreRollError();

    void onMidRollStarted(String adId);

    void onMidRollPaused();

    void onMidRollCompleted();

    void onMidRollError();

    void onPauseRollStarted(String adId);

    void onPauseRollPaused();

    void onPauseRollCompleted();

    void onPauseRollError();

    void onPostRollStarted(String adId);

    void onPostRollPaused();

    void onPostRollCompleted();

    void onPostRollError();

    void onStartMainVideo();

    void onMainVideoPlaybackCompleted();

    void onMainVideoPlaybackError();

    void onClickThrough(String url);

    void showQualityControl(List<Quality> quality);

    void onTimeLineChanged(long progress, long timeZoneDelta);

    void onMute(boolean mute);

    void onPlayClick();

    void onPauseClick();

    void onStopClick();

    void onNextClick();

    void onPreviousClick();

    void onSeek(int value);

    void onQualityClick();

    void onBlackoutStart(boolean visible);

    void onBlackoutFinish(boolean visible);

    void onStreamPlayerDisabled(boolean visible);

    void onStreamPlayerEnabled(boolean visible);
}
