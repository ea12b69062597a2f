/*
 * Ad break kinds, sent as ad_type in tracking events.
 */
package ru.welsavia.channelone.tv1player.player.model;

public enum AdType {
    PRE_ROLL,
    MID_ROLL,
    PAUSE_ROLL,
    POST_ROLL
}
