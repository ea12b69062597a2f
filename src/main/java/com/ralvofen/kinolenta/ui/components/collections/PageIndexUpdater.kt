/*
 * Maps a pager page number to an index into items, stores it in the shared actualIndex holder and
 * reports the index together with its item.
 */
package com.ralvofen.kinolenta.ui.components.collections

import com.ralvofen.kinolenta.domain.models.titles.TitleData

import kotlin.jvm.internal.Ref

class PageIndexUpdater(
    private val initialPage: Int,
    private val items: List<TitleData>,
    private val actualIndex: Ref.IntRef,
    private val onIndexUpdated: (Int, TitleData) -> Unit,
) {
    suspend operator fun invoke(page: Int) {
        val newactualIndex =
            (initialPage + page % items.size) % (items.size)
        actualIndex.element = newactualIndex
        onIndexUpdated(actualIndex.element, items[actualIndex.element])
    }
}
