package ru.welsavia.channelone.tv1player.api.model;

/**
 * How ads are shown: LEGACY plays them in the main player view, MODERN in a view of their own
 * above it, so the stream keeps loading underneath.
 */
public enum AdsSdkType {
    ADS_LEGACY,
    ADS_MODERN
}
