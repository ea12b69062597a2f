/*
 * Shows one collection's titles as a paginated three-column grid under a back header, fed by
 * CollectionContentViewModel's contentState flow. The grid is drawn only while that state is
 * PaginationUiState.Data; any other state leaves the header alone on screen. The grid receives a
 * check for whether another page may be requested and a callback that asks the view model for it.
 * Each tile either opens an episode with a start-watch source chosen from the screen's flags or,
 * in history mode, opens the last watched episode tagged as continue-watching.
 */
package com.ralvofen.kinolenta.ui.screens.content

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent.Source
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.ui.components.BackHeader
import com.ralvofen.kinolenta.ui.components.PaginationLazyVerticalGrid
import com.ralvofen.kinolenta.ui.components.collections.TitleContentItem
import com.ralvofen.kinolenta.ui.components.collections.TitleHistoryItem
import com.ralvofen.kinolenta.ui.setSystemUiColor
import com.ralvofen.kinolenta.ui.theme.backgroundQuaternary
import com.ralvofen.kinolenta.ui.utils.WithPreviewColors
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState

/**
 * isHistory chooses which tile type every item uses. isCarousel and source only affect the
 * non-history tiles. model defaults to the Hilt-provided view model.
 */
@Composable
fun CollectionContentScreen(
    collectionTitle: String,
    collectionId: Int,
    onBackClicked: () -> Unit,
    source: StartWatchEvent.Source,
    isCarousel: Boolean,
    isHistory: Boolean,
    openEpisode: (
        episodeId: Int,
        episodeTitle: String,
        source: StartWatchEvent.Source
    ) -> Unit,
    openLastEpisode: (
        episodeId: Int,
        episodeTitle: String,
        lastEpisodeId: Int?,
        source: StartWatchEvent.Source
    ) -> Unit,
    model: CollectionContentViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // collectAsState makes the screen recompose on each new pagination state emitted by the view
    // model.
    val contentState by model.contentState.collectAsState()
    // The system bar colours are applied on every composition through the remembered controller.
    setSystemUiColor(rememberSystemUiController())
    Column(
        modifier = Modifier
            .background(color = backgroundQuaternary)
            .fillMaxSize()
            // Swallows drag gestures so they don't reach the content underneath
            .pointerInput(Unit) { detectDragGestures { change, dragAmount -> } }
    ) {
        BackHeader(
            title = collectionTitle,
            onBackClick = { onBackClicked() }
        )
        // The safe cast yields null for every non-Data state, so nothing is composed below the
        // header until data arrives.
        val dataState = contentState as? PaginationUiState.Data<TitleData>
        // Both lambdas capture dataStateForSure from this composition. Loading is allowed only
        // when canLoadMore is true and isLoading is false. For example, canLoadMore true with
        // isLoading true gives false, so no second request is made while a page is in flight.
        dataState?.let { dataStateForSure ->
            PaginationLazyVerticalGrid(
                modifier = Modifier.fillMaxWidth(),
                values = PaddingValues(
                    start = 16.dp,
                    end = 16.dp,
                    top = 8.dp
                ),
                vertical = Arrangement.spacedBy(16.dp),
                horizontal = Arrangement.spacedBy(8.dp),
                columns = 3,
                canLoadNextPage = { dataStateForSure.canLoadMore && !dataStateForSure.isLoading },
                loadNextPage = { model.loadNextContent() }
            ) {
                // contentState is read again with a hard cast. The enclosing let runs only for
                // Data, so this is the same list that dataStateForSure holds.
                items((contentState as PaginationUiState.Data<TitleData>).data) {
                    if (!isHistory) {
                        TitleContentItem(
                            context = context,
                            data = it,
                            isCollection = true,
                            onEpisodeClick = { episodeId, episodeTitle ->
                                val eventSource = when {
                                    // The order of the branches sets precedence: with isCarousel
                                    // true, even a Genre source is reported as CarouselDetails.
                                    isCarousel -> Source.CarouselDetails
                                    // A Genre source is passed through unchanged, keeping its own
                                    // details.
                                    source is Source.Genre -> source
                                    else -> {
                                        // Every other source is replaced by collection details
                                        // built from this screen's title and id.
                                        Source.CollectionDetails(
                                            name = collectionTitle,
                                            id = collectionId
                                        )
                                    }
                                }
                                openEpisode(episodeId, episodeTitle, eventSource)
                            }
                        )
                    } else {
                        // History tiles report a lastEpisodeId that may be null. The source is
                        // always ContinueWatching, whatever source the screen was given.
                        TitleHistoryItem(
                            modifier = Modifier,
                            context = context,
                            data = it,
                            showNowIcon = true,
                            onEpisodeClick = { episodeId, episodeTitle, lastEpisodeId ->
                                openLastEpisode(
                                    episodeId,
                                    episodeTitle,
                                    lastEpisodeId,
                                    Source.ContinueWatching
                                )
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Both previews only wrap an empty body in the preview colours, so they render a blank surface.
 */
@Preview
@Composable
private fun CollectionTitleContentScreenPreview() = WithPreviewColors {
}

@Preview
@Composable
private fun TitleContentItemPreview() = WithPreviewColors {
}
