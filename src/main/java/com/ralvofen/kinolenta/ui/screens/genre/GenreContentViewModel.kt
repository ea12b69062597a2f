/*
 * Serves one genre's titles page by page. `load` builds a `PaginationHandler` whose page loader
 * calls `GetGenreVideosUseCase` with the genre id and page. The public `state` follows whichever
 * handler is current, so a new genre replaces both the loader and the state the screen sees, and
 * `loadNext` always acts on the current handler.
 */
package com.ralvofen.kinolenta.ui.screens.genre

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.domain.usecases.GetGenreVideosUseCase
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationHandler
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

/** The titles of a genre, page by page. */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class GenreContentViewModel @Inject constructor(
    private val getGenreVideosUseCase: GetGenreVideosUseCase,
) : ViewModel() {
    /**
     * The last id given to `load`, kept so that calling again with the same genre keeps the
     * handler and its pages.
     */
    private var genreId: Int? = null
    private val handler = MutableStateFlow<PaginationHandler<TitleData>?>(null)
    /**
     * `filterNotNull` holds back emissions until the first `load`, so `state` keeps its initial
     * `Loading`. `flatMapLatest` stops following an old handler's state once a new handler is set.
     */
    val state: StateFlow<PaginationUiState<TitleData>> = handler.filterNotNull()
        .flatMapLatest { it.state }
        .stateIn(viewModelScope, SharingStarted.Eagerly, PaginationUiState.Loading)

    fun load(genreId: Int) {
        if (this.genreId == genreId) return
        this.genreId = genreId
        // The lambda captures the parameter `genreId`, so each handler always loads the genre it
        // was built for.
        handler.value = PaginationHandler(viewModelScope, loadPage = { page -> getGenreVideosUseCase(genreId, page) })
    }

    fun loadNext() {
        // Does nothing before the first `load`, because the handler is still null.
        handler.value?.loadNextPage()
    }
}
