package com.ralvofen.kinolenta.ui.player

/** An audio track of the stream: its language, label and where the track selector finds it. */
data class AudioTrack(
    val language: String?,
    val groupIndex: Int,
    val label: String,
    val id: String? = null,
    val isDefault: Boolean = false,
    val trackIndex: Int = 0,
)
