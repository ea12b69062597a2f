package com.ralvofen.kinolenta.domain.models.categories

/** A category tab of the main screen; id -1 is "all". */
data class CategoryData(
    val id: Int,
    val title: String,
)
