package ru.welsavia.channelone.tv1player.api.model;

/**
 * Shape of the stream list: CHANNEL_ONE gives per-item URLs, CTC gives one list per format.
 */
public enum ApiFormat {
    CHANNEL_ONE,
    CTC
}
