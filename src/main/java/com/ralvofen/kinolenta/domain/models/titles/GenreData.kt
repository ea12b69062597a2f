package com.ralvofen.kinolenta.domain.models.titles

/** A genre of titles. */
data class GenreData(
    val id: Int,
    val title: String,
)
