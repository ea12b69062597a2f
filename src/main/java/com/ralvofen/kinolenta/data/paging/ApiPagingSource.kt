package com.ralvofen.kinolenta.data.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.ralvofen.kinolenta.domain.models.PaginationData

/** A forward-only Paging3 source over one paged request of the API (a null key is the first page). */
class ApiPagingSource<T : Any>(
    private val loadPage: suspend (page: Int?) -> PaginationData<T>,
) : PagingSource<Int, T>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> = try {
        val page = loadPage(params.key)
        LoadResult.Page(data = page.items, prevKey = null, nextKey = page.nextPage)
    } catch (e: Exception) {
        LoadResult.Error(e)
    }

    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null
}
