/*
 * Shows a modal bottom sheet whose content switches on the view model's UI state between the
 * episode list and the titles of a chosen genre. EpisodesDialog creates the coroutine scope, the
 * sheet state and the context, and passes them with its own arguments to the private sheet
 * content. Picking an episode animates the sheet shut before dismissing it, and tapping a genre
 * asks the view model for that genre's videos. In the genre view, picking a title, going back or
 * dismissing each calls viewModel.showEpisodes, which returns the state to the episode list.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.ui.theme.color1C1C1E
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.EpisodesDialogSheetContent(
    viewModel: EpisodesDialogViewModel,
    serialTitle: String,
    titleGenres: List<GenreData>,
    description: String,
    episodesCount: Int,
    paidEpisodesCount: Int,
    availableEpisodesCount: Int,
    currentIndex: Int,
    hasSubscription: Boolean,
    onEpisodeSelected: (Int) -> Unit,
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
    onDismissRequest: () -> Unit,
    onShowTip: () -> Unit,
    hasTrailer: Boolean,
    context: Context,
    onTitleClicked: (Int, String, String, Int) -> Unit
) {
    // collectAsState with no initial value needs a StateFlow, so the first composition already has
    // the current state and each new emission recomposes.
    val uiState by viewModel.uiState.collectAsState()

    // Binding the state to a local val lets the GenreVideos branch smart-cast it, which a
    // delegated property does not allow.
    when (val state = uiState) {
        is EpisodesDialogUiState.Episodes -> {
            // Keyed on all four captured values, so the lambda stays the same object across
            // recompositions until one of them changes.
            val onEpisodeClicked = remember(onEpisodeSelected, coroutineScope, sheetState, onDismissRequest) {
                { episodeNumber: Int ->
                    onEpisodeSelected(episodeNumber)
                    // hide() suspends while the sheet animates away, so it runs in the launched
                    // coroutine, and the completion handler fires once it ends or is cancelled.
                    coroutineScope.launch { sheetState.hide() }
                        .invokeOnCompletion {
                            // If the hide was cancelled and the sheet is still showing, the
                            // dismiss is skipped.
                            if (!sheetState.isVisible) {
                                onDismissRequest()
                            }
                        }
                }
            }

            val onDismissRequestCallback = remember(onDismissRequest) {
                { onDismissRequest() }
            }

            val onGenreClickedCallback = remember(viewModel) {
                { genre: GenreData -> viewModel.getGenreVideos(genre) }
            }

            EpisodesDialogContent(
                serialTitle = serialTitle,
                titleGenres = titleGenres,
                description = description,
                episodesCount = episodesCount,
                paidEpisodesCount = paidEpisodesCount,
                availableEpisodesCount = availableEpisodesCount,
                currentIndex = currentIndex,
                hasSubscription = hasSubscription,
                onEpisodeClicked = onEpisodeClicked,
                onDismissRequest = onDismissRequestCallback,
                onShowTip = onShowTip,
                onGenreClicked = onGenreClickedCallback,
                hasTrailer = hasTrailer
            )
        }

        is EpisodesDialogUiState.GenreVideos -> {
            // The whole state and its genreTitle are both passed.
            GenreVideosContent(
                state = state,
                genreTitle = state.genreTitle,
                onTitleClicked = remember(viewModel, onTitleClicked) {
                    { titleId: Int, title: String, genreName: String, genreId: Int ->
                        viewModel.showEpisodes()
                        // The state goes back to the episode list before the caller handles the
                        // picked title.
                        onTitleClicked(titleId, title, genreName, genreId)
                    }
                },
                onBackPressed = remember(viewModel) {
                    { viewModel.showEpisodes() }
                },
                onDismissRequest = remember(onDismissRequest, viewModel) {
                    {
                        // Dismissing also resets the state, so the genre list is not left as the
                        // current state.
                        onDismissRequest()
                        viewModel.showEpisodes()
                    }
                },
                onRetryClicked = remember(viewModel) {
                    { viewModel.retry() }
                },
                onLoadNextPageClicked = remember(viewModel) {
                    { viewModel.loadNextPage() }
                },
                context = context
            )
        }
    }
}

/**
 * The episode list of a title in a bottom sheet (its genres lead to a genre's titles): locked
 * episodes show their lock, and picking one without a subscription shows the tip instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EpisodesDialog(
    viewModel: EpisodesDialogViewModel,
    serialTitle: String,
    titleGenres: List<GenreData>,
    description: String,
    episodesCount: Int,
    paidEpisodesCount: Int,
    availableEpisodesCount: Int,
    currentIndex: Int,
    hasSubscription: Boolean,
    hasTrailer: Boolean,
    onEpisodeSelected: (Int) -> Unit,
    onShowTip: () -> Unit,
    onTitleClicked: (titleId: Int, title: String, genreName: String, genreId: Int) -> Unit,
    onDismissRequest: () -> Unit,
) {
    // The scope is tied to this composition and is cancelled when the dialog leaves it, which also
    // stops a running hide.
    val coroutineScope = rememberCoroutineScope()
    // skipPartiallyExpanded = true opens the sheet fully, with no half-open state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val context = LocalContext.current
    // dragHandle = null draws no handle above the content.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
        containerColor = color1C1C1E,
        dragHandle = null,
    ) {
        // Arguments are passed by position, so their order must match the private function's
        // parameters, where hasTrailer and context come after onShowTip, unlike in this function's
        // own list.
        EpisodesDialogSheetContent(
            viewModel, serialTitle, titleGenres, description, episodesCount, paidEpisodesCount, availableEpisodesCount,
            currentIndex, hasSubscription, onEpisodeSelected, coroutineScope, sheetState, onDismissRequest, onShowTip,
            hasTrailer, context, onTitleClicked,
        )
    }
}
