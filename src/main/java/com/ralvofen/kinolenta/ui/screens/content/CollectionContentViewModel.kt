/*
 * Pages through either the user's history or one collection's titles and exposes the pages as a
 * state flow. The source is chosen once from the route arguments, and the screen asks for each
 * next page.
 */
package com.ralvofen.kinolenta.ui.screens.content

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.domain.repositories.TitlesRepository
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationHandler
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * The titles of the collection of the route (collectionId; isHistory: the user's history), page by
 * page.
 */
@HiltViewModel
class CollectionContentViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    titlesRepository: TitlesRepository,
) : ViewModel() {
    /**
     * A missing argument gives -1, and that value still reaches the repository when isHistory is
     * false. A missing isHistory means the collection branch is used.
     */
    private val collectionId: Int = savedStateHandle["collectionId"] ?: -1
    private val isHistory: Boolean = savedStateHandle["isHistory"] ?: false

    /**
     * The loader checks the fixed isHistory flag on each call to pick the repository method.
     * keySelector gives each title its id as its key.
     */
    private val handler = PaginationHandler(
        scope = viewModelScope,
        loader = { page ->
            if (isHistory) titlesRepository.getHistory(page) else titlesRepository.getTitlesForCollection(collectionId, page)
        },
        keySelector = { it.id },
    )

    val contentState: StateFlow<PaginationUiState<TitleData>> = handler.state

    fun loadNextContent() = handler.loadNextPage()
}
