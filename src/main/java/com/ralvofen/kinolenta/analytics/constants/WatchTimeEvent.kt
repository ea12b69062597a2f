package com.ralvofen.kinolenta.analytics.constants

/** The end of a watch: how long, in which quality and speed, and whether the sound was on. */
object WatchTimeEvent {
    const val NAME = "watch_time"

    enum class Sound { ON, OFF }
}
