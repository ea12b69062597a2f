package ru.welsavia.channelone.tv1player.api.model

/**
 * One stream of a CHANNEL_ONE list, by format.
 */
data class Item(
    val hls: String?,
    val mpd: String?,
    val mpdp: String?
)
