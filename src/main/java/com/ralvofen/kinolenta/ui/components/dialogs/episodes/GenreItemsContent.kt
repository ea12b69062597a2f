/*
 * Draws one lazy-grid cell by taking the title at the given index in items and rendering it with
 * TitleContentItem. Clicks on that title are passed on to onTitleClicked, with a position looked
 * up in the loaded genre state.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import android.content.Context
import android.view.View

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralvofen.kinolenta.domain.models.titles.TitleCategory
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.ui.components.collections.TitleContentItem

private class GenreItemsContent(
    private val items: List<TitleData>,
    private val context: Context,
    private val onTitleClicked: (category: TitleCategory?, position: Int, title: TitleData?, imageView: View?) -> Unit,
    private val state: EpisodesDialogUiState.GenreVideos.Data
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        // The click lambda is remembered per onTitleClicked and state, so it is rebuilt only when
        // either one changes. It reports a null category and the title's first index in
        // state.episodes, which is -1 if the title is absent.
        TitleContentItem(
            context = context,
            title = item,
            onTitleClicked = remember(onTitleClicked, state) {
                { title: TitleData, imageView: View? ->
                    onTitleClicked(null, state.episodes.indexOf(title), title, imageView)
                }
            }
        )
    }
}
