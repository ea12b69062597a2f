package ru.welsavia.channelone.tv1player.entities

/**
 * An ad break in the stream: its start as a stream timestamp and its length, both in milliseconds.
 */
data class AdSlot(val startTime: Long, val duration: Long)
