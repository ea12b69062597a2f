/*
 * Receives EPG API failures as an error type and a message.
 */
package ru.welsavia.channelone.tv1player.epg;

public interface EpgApiListener {
    void onEpgApiError(String errorType, String errorMessage);
}
