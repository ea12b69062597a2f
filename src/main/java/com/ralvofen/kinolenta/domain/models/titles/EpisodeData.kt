package com.ralvofen.kinolenta.domain.models.titles

/**
 * An episode of a title. The server gives a stream only for an episode that the user may watch
 * (free, bought, unlocked by an ad, or under a subscription): streamUrl is empty otherwise.
 */
data class EpisodeData(
    val id: Int,
    val episodeNumber: Int,
    val streamUrl: String,
    val subtitles: String?,
    val subtitlesList: Map<String, String>?,
    val isLiked: Boolean,
    /** In coins; 0 for a free episode. */
    val price: Int,
    val isAvailable: Boolean,
    val durationSec: Int,
)
