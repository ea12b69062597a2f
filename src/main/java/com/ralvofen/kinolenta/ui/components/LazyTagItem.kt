/*
 * Pairs a GenreData tag with its index for use as a list item.
 */
package com.ralvofen.kinolenta.ui.components

import com.ralvofen.kinolenta.domain.models.titles.GenreData

internal data class LazyTagItem(
    val index: Int,
    val tag: GenreData,
)
