/*
 * Reacts to changes of a Boolean flag. When a false value arrives and a page was recorded at video
 * end, the record is used up once. The trailer repeats only if the pager still rests on that page.
 */
package com.ralvofen.kinolenta.ui.components.collections

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

import com.ralvofen.kinolenta.domain.models.titles.TitleData

import kotlinx.coroutines.flow.FlowCollector

@OptIn(ExperimentalFoundationApi::class)
class VideoEndedCollector(
    private val pagerState: PagerState,
    private val items: List<TitleData>,
    private val repeatVideoTrailer: () -> Unit,
    private val pageWhenVideoEnded: MutableState<Int?>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // True values leave the recorded page untouched.
        if (value) return
        val pageWhenVideoEndedNonNull = pageWhenVideoEnded.value ?: return
        // The record is cleared before the page check, so a mismatched page drops it and a later
        // false value does not repeat the trailer.
        pageWhenVideoEnded.value = null

        // трейлер повторяем, только если текущая страница та же,
        // на которой завершилось видео
        if (pagerState.settledPage % items.size == pageWhenVideoEndedNonNull) {
            // Example: five items and settled page 12 give 12 % 5 = 2, which matches a recorded
            // page 2.
            repeatVideoTrailer()
        }
    }

}
