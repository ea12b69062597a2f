package ru.welsavia.channelone.tv1player.player;

/**
 * What a VideoPlayer reports about playback. Times are in seconds.
 */
public interface PlayerCallbacks {
    void onStarted();

    void onResume();

    void onPlaybackComplete();

    void onError(Exception error);

    void onMute(boolean mute);

    void updateTimeInfo(int allTimeInSec, int passedTimeInSec);
}
