/*
 * Renders the bookmarks tab from the view model's pagination state: a spinner, an error with
 * retry, an empty prompt that leads to the feed, or a three-column grid that loads more pages
 * through loadNext. The view model is told when the screen enters and leaves composition. Tapping
 * a title opens its details with the bookmarks source and the title's last episode number.
 */
package com.ralvofen.kinolenta.ui.screens.bookmarks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.ui.common.ErrorSection
import com.ralvofen.kinolenta.ui.common.LoadingSection
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.components.BrandButton
import com.ralvofen.kinolenta.ui.components.PaginationLazyVerticalGrid
import com.ralvofen.kinolenta.ui.components.collections.TitleContentItem
import com.ralvofen.kinolenta.ui.theme.backgroundQuaternary
import com.ralvofen.kinolenta.ui.theme.textPrimary
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState

/** The bookmarks tab: the favourite titles, or a way to the feed while there are none. */
@Composable
fun BookmarksScreen(
    openTitleDetails: (titleData: TitleData, source: StartWatchEvent.Source, episodeNumber: Int?) -> Unit,
    openFeed: () -> Unit,
    model: BookmarksViewModel = hiltViewModel(),
) {
    // Collected as Compose state, so each new pagination state recomposes the screen.
    val state by model.state.collectAsState()
    val context = LocalContext.current
    // Keyed by the model: onVisible runs when the screen enters composition, and onInvisible when
    // it leaves or the model instance changes.
    DisposableEffect(model) {
        model.onVisible()
        onDispose { model.onInvisible() }
    }
    Column(Modifier.fillMaxSize().background(backgroundQuaternary)) {
        AutoText(
            text = stringResource(R.string.tab_bookmarks),
            modifier = Modifier.padding(16.dp),
            color = textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        // Binding the state to current lets the Data branch read its fields through a smart cast.
        when (val current = state) {
            PaginationUiState.Loading -> LoadingSection(Modifier.fillMaxSize())
            // Retry calls the view model directly.
            PaginationUiState.Error -> ErrorSection(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.error_title),
                text = stringResource(R.string.error_text),
                buttonTitle = stringResource(R.string.error_retry_button_title),
                backgroundColor = backgroundQuaternary,
                onRetryButtonClicked = model::retry,
            )
            is PaginationUiState.Data -> if (current.data.isEmpty()) {
                // Shown only when the loaded data holds no titles. Its button opens the feed
                // rather than retrying.
                Column(
                    Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AutoText(text = stringResource(R.string.bookmarks_empty), color = textPrimary, fontSize = 16.sp)
                    BrandButton(text = stringResource(R.string.tab_feed), onClick = openFeed)
                }
            } else {
                // More pages are requested only while the state can load more and nothing is
                // loading.
                PaginationLazyVerticalGrid(
                    values = PaddingValues(16.dp),
                    horizontal = Arrangement.spacedBy(8.dp),
                    vertical = Arrangement.spacedBy(16.dp),
                    columns = 3,
                    canLoadNextPage = { current.canLoadMore && !current.isLoading },
                    loadNextPage = model::loadNext,
                ) {
                    // Title ids key the grid items, so they must be unique across all loaded
                    // pages. The item's own click arguments are ignored; the tap passes the title,
                    // the bookmarks source and its last episode number.
                    items(current.data, key = { it.id }) { title ->
                        TitleContentItem(context = context, data = title, isCollection = true, onEpisodeClick = { _, _ ->
                            openTitleDetails(title, StartWatchEvent.Source.Named("bookmarks"), title.lastEpisodeNumber)
                        })
                    }
                }
            }
        }
    }
}
