package ru.welsavia.channelone.tv1player.api;

/**
 * Failures of requests the player can do without (session, ads, EPG, schedules): reported to
 * statistics, playback goes on.
 */
public interface SecondaryApiErrorListener {
    void onSecondaryApiError(String errorType, String errorMessage);
}
