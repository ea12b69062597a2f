package com.ralvofen.kinolenta.ui.utils.pagination

/** A paged list on screen: its first page under way, failed, or the items loaded so far. */
sealed interface PaginationUiState<out T> {
    data object Loading : PaginationUiState<Nothing>

    data object Error : PaginationUiState<Nothing>

    /** isLoading: a further page is under way; canLoadMore: there is a further page. */
    data class Data<T>(
        val data: List<T>,
        val isLoading: Boolean,
        val canLoadMore: Boolean,
    ) : PaginationUiState<T>
}
