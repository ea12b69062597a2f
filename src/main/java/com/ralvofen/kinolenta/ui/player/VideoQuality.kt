package com.ralvofen.kinolenta.ui.player

/** A video rendition of the stream (or "auto"), and where the track selector finds it. */
data class VideoQuality(
    val height: Int = 0,
    val width: Int = 0,
    val bitrate: Int = 0,
    val label: String,
    val groupIndex: Int = 0,
    val trackIndex: Int = 0,
    val isAuto: Boolean = false,
)
