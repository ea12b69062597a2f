/*
 * Keeps a paged list of favorite titles, loaded page by page through a PaginationHandler keyed by
 * title id, and exposes its state to the UI. A login trigger restarts pagination for the life of
 * the scope. A favorites-changed trigger reloads every loaded page, but only between onVisible and
 * onInvisible. changeFavorite writes to the repository first, then patches the local list without
 * reloading it.
 */
package com.ralvofen.kinolenta.ui.favorites

import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.domain.repositories.TitlesRepository
import com.ralvofen.kinolenta.domain.repositories.UserRepository
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationHandler
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

class FavoritesPaginationController @AssistedInject constructor(
    @Assisted private val scope: CoroutineScope,
    private val titlesRepository: TitlesRepository,
    private val userRepository: UserRepository
) {
    @AssistedFactory
    interface Factory {
        fun create(scope: CoroutineScope): FavoritesPaginationController
    }

    private val handler = PaginationHandler(
        scope = scope,
        loader = { page -> titlesRepository.getFavorites(page) },
        keySelector = { it.id }
    )

    val state: StateFlow<PaginationUiState<TitleData>> = handler.state

    private var favoritesJob: Job? = null
    /**
     * Cleared once the first collection starts, so every later onVisible keeps the trigger's
     * initial emission and reloads at once.
     */
    private var firstAttach = true

    init {
        scope.launch {
            userRepository.userLoginTrigger.collect { handler.restart() }
        }
    }

    fun onVisible() {
        // Prevents a second collector, and a double reload, when onVisible is called twice without
        // onInvisible.
        if (favoritesJob != null) return
        favoritesJob = scope.launch {
            val base = titlesRepository.getFavoritesChangedTrigger()
            // Skip the initial emission on the first attach, the first page is loaded anyway
            val flow = if (firstAttach) base.drop(1) else base
            firstAttach = false
            flow.collect { handler.reloadAllPages() }
        }
    }

    fun onInvisible() {
        favoritesJob?.cancel()
        favoritesJob = null
    }

    fun loadNext() {
        handler.loadNextPage()
    }

    fun retry() {
        val current = state.value
        // Any state other than Error is ignored.
        if (current is PaginationUiState.Error) {
            handler.retry()
        }
    }

    /**
     * onSynced receives the new favorite flag after the repository call returns; if that call
     * throws, the list is left unchanged and the callback is not called.
     */
    fun changeFavorite(content: TitleData, onSynced: (Boolean) -> Unit = {}) {
        scope.launch {
            if (!content.isFavorite) {
                titlesRepository.addFavorite(content)
                handler.prependItem(
                    content.copy(isFavorite = true),
                    sameItem = { a, b -> a.id == b.id }
                )
                onSynced(true)
            } else {
                titlesRepository.deleteFavorite(content.id)
                handler.removeItem { it.id == content.id }
                onSynced(false)
            }
        }
    }
}
