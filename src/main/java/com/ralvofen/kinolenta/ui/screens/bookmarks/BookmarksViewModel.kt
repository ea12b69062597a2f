/*
 * Exposes a paged favourites list by handing the state and every call to one pagination
 * controller, which is built on this ViewModel's coroutine scope.
 */
package com.ralvofen.kinolenta.ui.screens.bookmarks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.ui.favorites.FavoritesPaginationController
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/** The user's favourite titles. */
@HiltViewModel
class BookmarksViewModel @Inject constructor(
    favoritesFactory: FavoritesPaginationController.Factory,
) : ViewModel() {
    /**
     * Created once per ViewModel with viewModelScope. The state and all five methods below act on
     * this single instance, so visibility, paging, retry and favourite changes all touch the same
     * list.
     */
    private val favorites = favoritesFactory.create(viewModelScope)

    val state: StateFlow<PaginationUiState<TitleData>> = favorites.state

    fun onVisible() = favorites.onVisible()

    fun onInvisible() = favorites.onInvisible()

    fun loadNext() = favorites.loadNext()

    fun retry() = favorites.retry()

    fun changeFavorite(title: TitleData) = favorites.changeFavorite(title)
}
