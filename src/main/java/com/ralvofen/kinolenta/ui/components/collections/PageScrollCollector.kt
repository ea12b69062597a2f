/*
 * Keeps the pager in step with an index supplied from outside. Each emitted index that differs
 * from actualIndex makes the pager jump, without animation, to that index plus initialPage.
 */
package com.ralvofen.kinolenta.ui.components.collections

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

@OptIn(ExperimentalFoundationApi::class)
private class PageScrollCollector(
    private val actualIndex: Ref.IntRef,
    private val initialPage: Int,
    private val pagerState: PagerState,
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        if (actualIndex.element != value) {
            // A null index counts as 0. With initialPage 300, index 2 jumps to page 302.
            pagerState.scrollToPage((value ?: 0) + initialPage)
        }
    }
}
