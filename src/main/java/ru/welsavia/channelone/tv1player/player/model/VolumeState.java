/*
 * Mute state, derived by VideoPlayer from whether volume is enabled.
 */
package ru.welsavia.channelone.tv1player.player.model;

public enum VolumeState {
    MUTED,
    UNMUTED
}
