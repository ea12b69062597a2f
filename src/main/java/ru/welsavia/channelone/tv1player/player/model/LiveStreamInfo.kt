package ru.welsavia.channelone.tv1player.player.model

/**
 * Live stream URLs by format, ad tag URLs by slot, the viewer's geo and the time shifts in
 * milliseconds.
 */
data class LiveStreamInfo(
    val country: String,
    val geo: String,
    val hlsPlayList: List<String>,
    val mpdPlayList: List<String>,
    val mpdpPlayList: List<String>,
    val preRollUrlList: List<String>,
    val pauseRollUrlList: List<String>,
    val midRollUrlList: List<String>,
    val hlsDelta: Long,
    val dashDelta: Long,
    val timezoneDelta: Long
)
