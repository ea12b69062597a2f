/*
 * Renders one page of an endlessly cycling title carousel as a CarouselCard by mapping the pager
 * page onto the items list. The card gets a playWhenReady callback. When the pager is idle, that
 * callback launches scrollAndPlay in coroutineScope. During a scroll, it instead stores the
 * settled item index in the shared pageWhenVideoEnded state and runs its function at once.
 */
package com.ralvofen.kinolenta.ui.components.collections

import android.content.Context
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.android.exoplayer2.ExoPlayer
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CarouselCollectionPageContent(
    private val items: List<TitleData>,
    private val pagerState: PagerState,
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    private val playWhenLifecycleIsReady: () -> Unit,
    private val coroutineScope: CoroutineScope,
    private val openEpisode: (titleId: Int, titleName: String) -> Unit,
    private val pageWhenVideoEnded: MutableState<Int>
) {
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        // Pager pages cycle through the items
        val titleIndex = page % items.size
        // Only the page the pager has settled on counts as current, so a page partly in view
        // during a swipe does not.
        val isCurrentPage = page == pagerState.settledPage
        val title = items[titleIndex]
        // Keyed on pager, items and scope, so the callback is reused across recompositions and
        // rebuilt only when one of them changes.
        val playWhenReady = remember(pagerState, items, coroutineScope) {
            {
                    func: () -> Unit ->
                val titlePagerIndex = pagerState.settledPage % items.size
                if (pagerState.isScrollInProgress.not()) {
                    coroutineScope.launch {
                        scrollAndPlay(pagerState = pagerState, func = func)
                    }
                } else {
                    pageWhenVideoEnded.value = titlePagerIndex
                    func()
                }
                Unit
            }
        }
        // Keyed on titleIndex, so each page opens its own title's id and name.
        val onClick = remember(openEpisode, items, titleIndex) {
            {
                openEpisode(items[titleIndex].id, items[titleIndex].title)
                Unit
            }
        }
        CarouselCard(
            context = context,
            title = title,
            exoPlayer = exoPlayer,
            isCurrentPage = isCurrentPage,
            playWhenLifecycleIsReady = playWhenLifecycleIsReady,
            playWhenReady = playWhenReady,
            onClick = onClick
        )
    }
}
