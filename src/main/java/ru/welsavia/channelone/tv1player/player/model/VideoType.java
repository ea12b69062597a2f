package ru.welsavia.channelone.tv1player.player.model;

/**
 * Stream formats: HLS, MPEG-DASH and Widevine-protected MPEG-DASH (MPDP).
 */
public enum VideoType {
    UNKNOWN,
    HLS,
    MPD,
    MPDP
}
