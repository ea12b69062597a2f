/*
 * Turns the search text into a paged search. Each new non-blank query builds a PaginationHandler
 * that starts its first page at once, and results follows the current handler or holds null while
 * there is none. Hints and genres are loaded eagerly, once, for the empty-query view.
 */
package com.ralvofen.kinolenta.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.ralvofen.kinolenta.domain.models.HintData
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.domain.repositories.TitlesRepository
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationHandler
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

/** Search: hints and genres while the query is empty, the titles found otherwise. */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val titlesRepository: TitlesRepository,
) : ViewModel() {
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val handler = MutableStateFlow<PaginationHandler<TitleData>?>(null)
    /**
     * flowOf(null) turns a cleared search into null, which the screen reads as "show the hints".
     */
    val results: StateFlow<PaginationUiState<TitleData>?> = handler
        .flatMapLatest { it?.state ?: flowOf(null) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val hints: StateFlow<List<HintData>> = titlesRepository.getSearchHints()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * cachedIn keeps the loaded genre pages in the model's scope, so when the screen collects them
     * again they do not start over.
     */
    val genres: Flow<PagingData<GenreData>> =
        Pager(PagingConfig(pageSize = 20)) { titlesRepository.getGenresPagingSource() }.flow.cachedIn(viewModelScope)

    fun search(query: String) {
        // Skips a repeat: calling search("abc") twice keeps the first handler, and a blank query
        // equal to the current one is ignored.
        if (query == _query.value && (query.isBlank() || handler.value != null)) return
        _query.value = query
        // Only the trimmed text is sent, while the query keeps what was typed: " cat " searches
        // for "cat" but the field still shows the spaces. Text of spaces only sets the handler to
        // null.
        handler.value = query.trim().takeIf { it.isNotEmpty() }?.let { text ->
            PaginationHandler(viewModelScope, loader = { page -> titlesRepository.search(text, page) }, keySelector = { it.id })
        }
    }

    fun loadNext() {
        handler.value?.loadNextPage()
    }
}
