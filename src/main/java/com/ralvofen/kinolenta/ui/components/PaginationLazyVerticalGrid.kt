/*
 * Shows a LazyVerticalGrid with a fixed number of columns and requests the next page as the user
 * nears its end. The grid writes its layout into a remembered LazyGridState. An effect turns the
 * last visible index and the total count into a flow and calls loadNextPage only when
 * canLoadNextPage agrees.
 */
package com.ralvofen.kinolenta.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun PaginationLazyVerticalGrid(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(0.dp),
    horizontal: Arrangement.Horizontal = Arrangement.spacedBy(0.dp),
    vertical: Arrangement.Vertical = Arrangement.spacedBy(0.dp),
    columns: Int,
    canLoadNextPage: () -> Boolean,
    loadNextPage: () -> Unit,
    content: LazyGridScope.() -> Unit
) {
    // Remembered so the scroll position survives recomposition and the effect keyed on it is not
    // restarted.
    val listState = rememberLazyGridState()

    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = modifier,
        contentPadding = values,
        verticalArrangement = vertical,
        horizontalArrangement = horizontal,
        state = listState,
        content = content
    )

    // Эффект для загрузки следующей страницы
    LaunchedEffect(listState) {
        // Pairs the two values so that distinctUntilChanged can skip layout passes that change
        // neither.
        snapshotFlow {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            val totalItemsCount = listState.layoutInfo.totalItemsCount

            lastVisibleItem?.index to totalItemsCount
        }
            .distinctUntilChanged()
            .collect { (lastIndex, total) ->
                if (total > 0 && lastIndex != null && lastIndex >= total - 3 && canLoadNextPage()) {
                    // For example, with total 30 a load fires once the last visible index is 27 or
                    // more. An empty grid (total 0) or one with no visible item never loads.
                    loadNextPage()
                }
            }
    }
}
