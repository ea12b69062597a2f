package com.ralvofen.kinolenta.ui.utils.pagination

import com.ralvofen.kinolenta.domain.models.PaginationData
import com.ralvofen.kinolenta.domain.utils.DataState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Loads a list page by page (the first one at once), one page at a time, and keeps the pages
 * loaded so far. With a keySelector an item that a later page repeats is kept once. A failed first
 * page is an Error; a failed further page leaves the list as it was, to retry.
 */
class PaginationHandler<T>(
    private val scope: CoroutineScope,
    private val loader: (page: Int?) -> Flow<DataState<PaginationData<T>>>,
    private val keySelector: ((T) -> Any)? = null,
) {
    constructor(
        scope: CoroutineScope,
        loadPage: (page: Int?) -> Flow<DataState<PaginationData<T>>>,
    ) : this(scope, loadPage, null)

    private val _state = MutableStateFlow<PaginationUiState<T>>(PaginationUiState.Loading)
    val state: StateFlow<PaginationUiState<T>> = _state.asStateFlow()

    private var items: List<T> = emptyList()
    /** The page to load next; null once the last one is in. */
    private var nextPage: Int? = null
    private var pagesLoaded = 0
    private var job: Job? = null

    init {
        loadNextPage()
    }

    fun loadNextPage() {
        if (job?.isActive == true || (pagesLoaded > 0 && nextPage == null)) return
        job = scope.launch { load(if (pagesLoaded == 0) null else nextPage) }
    }

    fun retry() = loadNextPage()

    /** From the first page again. */
    fun restart() {
        job?.cancel()
        items = emptyList()
        nextPage = null
        pagesLoaded = 0
        _state.value = PaginationUiState.Loading
        loadNextPage()
    }

    /** The pages loaded so far, loaded again in place of the list. */
    fun reloadAllPages() {
        val pages = pagesLoaded.coerceAtLeast(1)
        job?.cancel()
        job = scope.launch {
            val reloaded = mutableListOf<T>()
            var page: Int? = null
            for (n in 1..pages) {
                var result: PaginationData<T>? = null
                loader(page).collect { if (it is DataState.Success) result = it.data }
                val data = result ?: return@launch
                reloaded += data.items
                page = data.nextPage
                if (page == null) break
            }
            items = distinct(reloaded)
            nextPage = page
            pagesLoaded = pagesLoaded.coerceAtLeast(1)
            publish(isLoading = false)
        }
    }

    fun prependItem(item: T, sameItem: (T, T) -> Boolean) {
        items = listOf(item) + items.filterNot { sameItem(it, item) }
        publish(isLoading = job?.isActive == true)
    }

    fun removeItem(predicate: (T) -> Boolean) {
        items = items.filterNot(predicate)
        publish(isLoading = job?.isActive == true)
    }

    private suspend fun load(page: Int?) {
        loader(page).collect { result ->
            when (result) {
                DataState.Loading -> if (pagesLoaded > 0) publish(isLoading = true)
                is DataState.Success -> {
                    items = distinct(items + result.data.items)
                    nextPage = result.data.nextPage
                    pagesLoaded++
                    publish(isLoading = false)
                }
                is DataState.Error ->
                    if (pagesLoaded == 0) _state.value = PaginationUiState.Error else publish(isLoading = false)
            }
        }
    }

    private fun distinct(list: List<T>) = keySelector?.let { key -> list.distinctBy(key) } ?: list

    private fun publish(isLoading: Boolean) {
        _state.value = PaginationUiState.Data(items, isLoading, canLoadMore = nextPage != null)
    }
}
