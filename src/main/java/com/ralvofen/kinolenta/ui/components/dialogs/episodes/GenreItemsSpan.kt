/*
 * Turns a grid index into a GridItemSpan by running span on the title at that index in items, with
 * the grid's span scope as receiver. An index past the end of items throws
 * IndexOutOfBoundsException.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.ralvofen.kinolenta.domain.models.titles.TitleData

private class GenreItemsSpan(
    private val span: LazyGridItemSpanScope.(item: TitleData) -> GridItemSpan,
    private val items: List<TitleData>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span.invoke(scope, items[index])
}
