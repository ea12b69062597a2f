/*
 * Events the player fragment sends to its host: onInitValvoroTVPlayer passes the
 * ValvoroTvPlayerApi the host can then drive, and the other methods report clicks, skips, errors
 * with a code and critical flag, ads, the timeline and mute.
 */
package ru.welsavia.channelone.tv1player.player;

/**
 * What the player fragment tells its host.
 */
public interface ValvoroTVPlayerListener {
    void onInitValvoroTVPlayer(ValvoroTvPlayerApi valvoroTvPlayerApi);

    void onTimezoneChanged(String timezone);

    void onPreviousClick();

    void onSkipPrevious();

    void onPauseClick();

    void onPlayClick();

    void onStopClick();

    void onNextClick();

    void onSkipNext();

    void onErrorValvoroTVPlayer(String message, VideoPlayer.ErrorCode errorCode, boolean isCritical);

    void onPlaylistNext();

    void onAdvertValvoroTVPlayer(boolean isAdvertPlaying);

    void onPausedAdvertValvoroTVPlayer();

    void onTimelineChanged(long position);

    void onSeek(int position);

    void onQualityClick();

    void onMute(boolean isMuted);
}
