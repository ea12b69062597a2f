/*
 * Drives a dialog that switches between an episode list and a paged list of videos for one genre.
 * getGenreVideos keeps one PaginationHandler per genre id in a shared state flow, and it replaces
 * the handler only when the id changes. It also starts a coroutine that maps the handler's
 * pagination states into EpisodesDialogUiState. loadNextPage and retry act on the handler for the
 * last requested genre. showEpisodes stops the coroutine and returns to the episode view.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.domain.usecases.GetGenreVideosUseCase
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationHandler
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@HiltViewModel
internal class EpisodesDialogViewModel @Inject constructor(
    private val getGenreVideosUseCase: GetGenreVideosUseCase,
) : ViewModel() {
    /**
     * Guards the null check and creation in ensurePaginationHandler and getPaginationHandler, so
     * two coroutines can't each build a handler.
     */
    private val paginationMutex = Mutex()
    private var _currentPaginationHandler =
        MutableStateFlow<PaginationHandler<TitleData>?>(null)
    /**
     * With -1 as the start value, the first getGenreVideos call builds a handler for any other
     * genre id. loadNextPage and retry also pass this value when no genre has been requested yet.
     */
    private var cachedGenreId: Int = -1
    private var genreObserverJob: Job? = null

    private val _uiState = MutableStateFlow<EpisodesDialogUiState>(EpisodesDialogUiState.Episodes)
    val uiState: StateFlow<EpisodesDialogUiState> = _uiState.asStateFlow()

    fun getGenreVideos(genre: GenreData) {
        // Reopening the same genre keeps the existing handler and its loaded pages, and only a
        // different id replaces it.
        if (cachedGenreId != genre.id) {
            cachedGenreId = genre.id
            _currentPaginationHandler.value = createPaginationHandler(genre.id)
        }
        observeNewGenre(genre.title, genre.id)
    }

    // Maps the pagination state of the current handler to the dialog's UI state.
    private fun observeNewGenre(genreTitle: String, genreId: Int) {
        // Cancelling first stops the previous genre's collector from writing its title into the
        // new state.
        genreObserverJob?.cancel()
        genreObserverJob = viewModelScope.launch {
            ensurePaginationHandler(genreId)

            // filterNotNull skips the initial null, and flatMapLatest moves to the new handler's
            // state whenever the flow gets a new handler.
            _currentPaginationHandler.filterNotNull().flatMapLatest { it.state }
                .collect { paginationUiState ->
                    when (paginationUiState) {
                        is PaginationUiState.Data -> {
                            updateState(
                                EpisodesDialogUiState.GenreVideos.Data(
                                    genreTitle = genreTitle,
                                    genreId = genreId,
                                    episodes = paginationUiState.data,
                                    isLoading = paginationUiState.isLoading,
                                    canLoadMore = paginationUiState.canLoadMore
                                )
                            )
                        }

                        is PaginationUiState.Loading -> updateState(
                            EpisodesDialogUiState.GenreVideos.Loading(genreTitle)
                        )

                        is PaginationUiState.Error -> updateState(
                            EpisodesDialogUiState.GenreVideos.Error(
                                genreTitle = genreTitle,
                                genreId = genreId
                            )
                        )
                    }
                }
        }
    }

    fun loadNextPage() {
        viewModelScope.launch {
            getPaginationHandler(cachedGenreId).loadNextPage()
        }
    }

    fun retry() {
        viewModelScope.launch {
            getPaginationHandler(cachedGenreId).retry()
        }
    }

    fun showEpisodes() {
        // Stopping the collector keeps later pagination updates from overwriting the Episodes
        // state, while the handler itself stays in place.
        genreObserverJob?.cancel()
        updateState(EpisodesDialogUiState.Episodes)
    }

    private suspend fun ensurePaginationHandler(genreId: Int) = paginationMutex.withLock {
        if (_currentPaginationHandler.value == null) {
            createPaginationHandler(genreId)
        }
    }

    private suspend fun getPaginationHandler(genreId: Int) = paginationMutex.withLock {
        // createPaginationHandler also publishes the new handler to the flow.
        _currentPaginationHandler.value ?: createPaginationHandler(genreId)
    }

    /**
     * The loader captures genreId, so each handler fetches pages only for the genre it was built
     * with.
     */
    private fun createPaginationHandler(genreId: Int): PaginationHandler<TitleData> {
        return PaginationHandler(
            viewModelScope,
            loadPage = { page ->
                getGenreVideosUseCase.invoke(
                    genreId,
                    page
                )
            }
        ).also { _currentPaginationHandler.value = it }
    }

    private fun updateState(newState: EpisodesDialogUiState) = _uiState.update { newState }
}
