package com.ralvofen.kinolenta.domain.models.titles

/** An entry of the feed: a title and the episode it opens on. */
data class NextTitleData(
    val titleId: Int,
    val title: String,
    val poster: String?,
    val episodeNumber: Int,
)
