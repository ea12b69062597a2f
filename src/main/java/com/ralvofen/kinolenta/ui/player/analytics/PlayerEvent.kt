package com.ralvofen.kinolenta.ui.player.analytics

import com.google.android.exoplayer2.PlaybackException

/** What a player reports to its screen. */
interface PlayerEvent {
    /** The episode started playing, in this audio language. */
    data class StartWatch(val language: String) : PlayerEvent

    /** The player left the episode: quality, duration and time watched in seconds, speed. */
    data class OnWatchEnded(val quality: String, val duration: Int, val viewedDuration: Int, val speed: Float) : PlayerEvent

    data class Error(val e: PlaybackException) : PlayerEvent

    data object Ended : PlayerEvent

    data object Stopped : PlayerEvent
}
