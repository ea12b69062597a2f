/*
 * Draws one genre chip of a lazy list: invoke takes the genre at the given index and shows it as a
 * TagChip of the fixed height. The index must be inside items, or the lookup throws.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.ui.components.TagChip

internal class GenreChipItem(
    private val items: List<GenreData>,
    private val genresChipHeight: Dp,
    private val onGenreClicked: (GenreData) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val genre = items[index]
        // Kept per onGenreClicked, so the chip gets the same handler object across recompositions.
        val onClick = remember(onGenreClicked) { GenreClickHandler(onGenreClicked) }

        TagChip(
            modifier = Modifier.height(genresChipHeight),
            tag = genre,
            onTagClicked = onClick
        )
    }
}
