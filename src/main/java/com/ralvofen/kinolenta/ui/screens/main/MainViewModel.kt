/*
 * Keeps the main screen's category list and the paged collections of one chosen category. Loading
 * the categories picks tab 0 on their first success. Each later pick builds a fresh
 * PaginationHandler, which fetches its first page at once. collections follows whichever handler
 * is current through flatMapLatest. The selected index starts at -1 so that this first pick of 0
 * is not taken for a repeat.
 */
package com.ralvofen.kinolenta.ui.screens.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvofen.kinolenta.domain.models.categories.CategoryData
import com.ralvofen.kinolenta.domain.models.titles.CollectionData
import com.ralvofen.kinolenta.domain.repositories.TitlesRepository
import com.ralvofen.kinolenta.domain.utils.DataState
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationHandler
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The category tabs of the main screen and the collections of the selected one, page by page. */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class MainViewModel @Inject constructor(
    private val titlesRepository: TitlesRepository,
) : ViewModel() {
    private val _categories = MutableStateFlow<DataState<List<CategoryData>>>(DataState.Loading)
    val categories: StateFlow<DataState<List<CategoryData>>> = _categories.asStateFlow()

    private val _selectedCategory = MutableStateFlow(-1)
    val selectedCategory: StateFlow<Int> = _selectedCategory.asStateFlow()

    private val handler = MutableStateFlow<PaginationHandler<CollectionData>?>(null)
    /**
     * Stays Loading until a handler exists; when the category changes, flatMapLatest drops the old
     * handler's state and shows only the new one's.
     */
    val collections: StateFlow<PaginationUiState<CollectionData>> = handler.filterNotNull()
        .flatMapLatest { it.state }
        .stateIn(viewModelScope, SharingStarted.Eagerly, PaginationUiState.Loading)

    init {
        loadCategories()
    }

    fun loadCategories() {
        viewModelScope.launch {
            titlesRepository.getCategories().collect { state ->
                _categories.value = state
                // The handler check keeps a repeated load, such as a retry, from resetting the tab
                // the user already chose.
                if (state is DataState.Success && handler.value == null) selectCategory(0)
            }
        }
    }

    /** The collections of the category at this tab. */
    fun selectCategory(index: Int) {
        // Nothing happens unless the categories are loaded and the index exists: with three
        // categories, selectCategory(5) leaves everything as it was.
        val category = (categories.value as? DataState.Success)?.data?.getOrNull(index) ?: return
        // Tapping the current tab again keeps its handler, so its loaded pages are not fetched
        // anew.
        if (index == _selectedCategory.value) return
        _selectedCategory.value = index
        handler.value = PaginationHandler(
            scope = viewModelScope,
            loader = { page -> titlesRepository.getCollectionForCategoryId(category.id, page) },
            keySelector = { it.id },
        )
    }

    fun loadNextCollections() {
        // Before the first category is picked there is no handler, and the call does nothing.
        handler.value?.loadNextPage()
    }
}
