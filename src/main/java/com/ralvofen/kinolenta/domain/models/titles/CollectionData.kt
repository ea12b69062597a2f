package com.ralvofen.kinolenta.domain.models.titles

/** A collection of the main screen: a carousel, a row, or the user's history. */
data class CollectionData(
    val id: Int,
    val title: String,
    val isCarousel: Boolean,
    val isHistory: Boolean,
    val titles: List<TitleData>,
    /** More titles than the row shows. */
    val hasMore: Boolean,
)
