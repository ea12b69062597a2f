/*
 * Three kinds of content: LIVE, VOD_VIDEO and CHANNEL_VIDEO.
 */
package ru.welsavia.channelone.tv1player.entities;

public enum ContentType {
    LIVE,
    VOD_VIDEO,
    CHANNEL_VIDEO
}
