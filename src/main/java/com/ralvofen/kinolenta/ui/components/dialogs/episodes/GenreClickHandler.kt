/*
 * Wraps a genre callback as a named function type that forwards each genre unchanged.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import com.ralvofen.kinolenta.domain.models.titles.GenreData

internal class GenreClickHandler(
    private val onGenreClicked: (GenreData) -> Unit
) : (GenreData) -> Unit {
    override fun invoke(genre: GenreData) {
        onGenreClicked(genre)
    }
}
