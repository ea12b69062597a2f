/*
 * Receives the orbit lookup's results: the chosen time zone first, then its stream data source.
 */
package ru.welsavia.channelone.tv1player.api;

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource;

public interface StreamDataCallback {
    void collectStreamDataSource(LiveStreamApiDataSource liveStreamApiDataSource);

    void sendSelectedTimezone(String timezone);
}
