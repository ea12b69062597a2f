package ru.welsavia.channelone.tv1player.tracker.internal.model;

/**
 * What the viewer sees: the channel, or a blackout in its place.
 */
public enum StreamType {
    MAIN_VIDEO,
    BLACKOUT
}
