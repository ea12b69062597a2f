/*
 * Shows a genre's titles in a three-column grid under a back header with the genre's name. The
 * screen tells `GenreContentViewModel` which genre to load and then renders its pagination state.
 * That state is loading, an error with retry, or data that asks for the next page through the
 * grid's `canLoadNextPage` / `loadNextPage` pair.
 */
package com.ralvofen.kinolenta.ui.screens.genre

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.ui.common.ErrorSection
import com.ralvofen.kinolenta.ui.common.LoadingSection
import com.ralvofen.kinolenta.ui.components.BackHeader
import com.ralvofen.kinolenta.ui.components.PaginationLazyVerticalGrid
import com.ralvofen.kinolenta.ui.components.collections.TitleContentItem
import com.ralvofen.kinolenta.ui.theme.backgroundQuaternary
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState

/** The titles of a genre under its name; a title gives its position, id and name. */
@Composable
fun GenreContentScreen(
    genre: GenreData?,
    onBack: () -> Unit,
    onContentClick: (position: Int, titleId: Int, title: String) -> Unit,
    model: GenreContentViewModel = hiltViewModel(),
) {
    // The state starts as `Loading` and stays so until `load` has been given a genre.
    val state by model.state.collectAsState()
    val context = LocalContext.current
    // Re-runs only when `genre` changes. A null genre loads nothing, so the screen stays on the
    // loading section. A repeated id is ignored by the view model.
    LaunchedEffect(genre) { genre?.let { model.load(it.id) } }
    Column(Modifier.fillMaxSize().background(backgroundQuaternary)) {
        // A null genre shows an empty title.
        BackHeader(title = genre?.title.orEmpty(), onBackClick = onBack)
        when (val current = state) {
            PaginationUiState.Loading -> LoadingSection(Modifier.fillMaxSize())
            // Retry calls `loadNext` on the current handler, not `load`, so it does nothing if no
            // genre was ever loaded.
            PaginationUiState.Error -> ErrorSection(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.error_title),
                text = stringResource(R.string.error_text),
                buttonTitle = stringResource(R.string.error_retry_button_title),
                backgroundColor = backgroundQuaternary,
                onRetryButtonClicked = model::loadNext,
            )
            is PaginationUiState.Data -> PaginationLazyVerticalGrid(
                values = PaddingValues(16.dp),
                horizontal = Arrangement.spacedBy(8.dp),
                vertical = Arrangement.spacedBy(16.dp),
                columns = 3,
                canLoadNextPage = { current.canLoadMore && !current.isLoading },
                loadNextPage = model::loadNext,
            ) {
                // Items are keyed by title id. The position passed to `onContentClick` is the
                // index in the loaded list, which starts at 0.
                itemsIndexed(current.data, key = { _, title -> title.id }) { index, title ->
                    TitleContentItem(context = context, data = title, isCollection = true, onEpisodeClick = { id, name -> onContentClick(index, id, name) })
                }
            }
        }
    }
}
