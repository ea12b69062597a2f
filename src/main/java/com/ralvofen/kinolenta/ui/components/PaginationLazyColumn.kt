/*
 * Shows a LazyColumn that asks the caller for the next page as the user nears its end. The column
 * fills a shared LazyListState, which an effect reads through snapshotFlow. Each load waits on
 * canLoadNextPage, so the caller decides when a load may start.
 */
package com.ralvofen.kinolenta.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun PaginationLazyColumn (
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(16.dp),
    canLoadNextPage: () -> Boolean,
    loadNextPage: () -> Unit,
    itemKey: ((Int) -> Any?)? = null,
    content: LazyListScope.() -> Unit
){
    // Remembered across recompositions. It also keys the effect, so a new state object would
    // restart the watcher.
    val listState = rememberLazyListState()

    LazyColumn (
        modifier = modifier,
        state = listState,
        contentPadding = values
    ) {
        // Если itemKey передан, оборачиваем контент с ключом
        if (itemKey != null) {
            contentWithKeys(itemKey, content)
        } else {
            content()
        }
    }

    // Эффект для загрузки следующей страницы
    LaunchedEffect(listState) {
        // Runs again on every layout change, and distinctUntilChanged lets an unchanged triple
        // through only once.
        snapshotFlow {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            val totalItemsCount = listState.layoutInfo.totalItemsCount
            val visibleItemsCount = listState.layoutInfo.visibleItemsInfo.size

            // Возвращаем кортеж с информацией о состоянии
            Triple(lastVisibleItem?.index, totalItemsCount, visibleItemsCount)
        }
            .distinctUntilChanged()
            .collect { (lastIndex, total, visible) ->
                // Загружаем, когда видны последние элементы или весь список помещается на экране
                if (total > 0 && ((lastIndex != null && lastIndex >= total - 3) || visible == total)
                    && canLoadNextPage()
                ) {
                    // For example, with total 20 a load fires once lastIndex reaches 17. If all 5
                    // of 5 items are on screen, both tests hold at once. A total of 0 never loads.
                    loadNextPage()
                }
            }
    }
}

// Ключи пока не применяются: контент вызывается как есть
private fun LazyListScope.contentWithKeys(
    itemKey: (Int) -> Any?,
    originalContent: LazyListScope.() -> Unit
) {
    originalContent()
}
