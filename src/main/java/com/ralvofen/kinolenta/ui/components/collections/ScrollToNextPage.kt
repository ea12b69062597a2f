/*
 * Animates the pager to the page after its settled page, then runs func. func runs only if the
 * animation returns normally, so a cancelled scroll skips it.
 */
package com.ralvofen.kinolenta.ui.components.collections

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState

@OptIn(ExperimentalFoundationApi::class)
class ScrollToNextPage(
    private val pagerState: PagerState,
    private val func: () -> Unit
) {
    suspend operator fun invoke() {
        pagerState.animateScrollToPage(pagerState.settledPage + 1)
        func()
    }

}
