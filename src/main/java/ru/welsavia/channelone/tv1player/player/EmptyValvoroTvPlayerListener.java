/*
 * Every method body is empty, so a player can call its listener without null checks and nothing
 * happens. Errors passed to onErrorValvoroTVPlayer are dropped here, including those flagged
 * isCritical. Advert, timeline and control events are dropped the same way. A host that needs any
 * of them must set its own listener.
 */
package ru.welsavia.channelone.tv1player.player;

/**
 * The listener in place until the host sets its own: ignores everything.
 */
public class EmptyValvoroTvPlayerListener implements ValvoroTVPlayerListener {
    @Override public void onInitValvoroTVPlayer(ValvoroTvPlayerApi valvoroTvPlayerApi) {}
    @Override public void onTimezoneChanged(String timezone) {}
    @Override public void onPreviousClick() {}
    @Override public void onSkipPrevious() {}
    @Override public void onPauseClick() {}
    @Override public void onPlayClick() {}
    @Override public void onStopClick() {}
    @Override public void onNextClick() {}
    @Override public void onSkipNext() {}
    @Override public void onErrorValvoroTVPlayer(String message, VideoPlayer.ErrorCode errorCode, boolean isCritical) {}
    @Override public void onPlaylistNext() {}
    @Override public void onAdvertValvoroTVPlayer(boolean isAdvertPlaying) {}
    @Override public void onPausedAdvertValvoroTVPlayer() {}
    @Override public void onTimelineChanged(long position) {}
    @Override public void onSeek(int position) {}
    @Override public void onQualityClick() {}
    @Override public void onMute(boolean isMuted) {}
}
