package com.ralvofen.kinolenta.domain.models.titles

/** The category a title was picked from. */
data class TitleCategory(
    val id: Int,
    val title: String,
)
