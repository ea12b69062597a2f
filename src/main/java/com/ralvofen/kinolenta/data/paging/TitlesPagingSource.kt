/*
 * Loads the titles feed for Paging 3, one page per call. Each load asks the contents service for a
 * page and returns either a Page of titles or an Error. Paging moves only forward, using the next
 * page the server reports.
 */
package com.ralvofen.kinolenta.data.paging

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.ralvofen.kinolenta.data.mapToPaginationData
import com.ralvofen.kinolenta.data.api.client.ApiClientConfig
import com.ralvofen.kinolenta.data.api.dto.titles.mapToTitleData
import com.ralvofen.kinolenta.data.api.requests.ContentsService
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.domain.utils.SessionId

class TitlesPagingSource(
    private val contentsService: ContentsService,
    private val apiClientConfig: ApiClientConfig,
) : PagingSource<Int, TitleData>() {
    
    /**
     * Paging 3 normally rejects a key that is loaded a second time; this setting lets the same key
     * be loaded again.
     */
    override val keyReuseSupported = true
    
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TitleData> {
        return try {
            // On the first load, params.key is null.
            val response = contentsService.getContents(
                SessionId.sessionId.toString(),
                apiClientConfig.deviceId,
                apiClientConfig.locale(),
                apiClientConfig.appName,
                params.key
            )
            
            if (response.isSuccessful) {
                // A null body throws here, and the catch below turns it into an Error.
                val responseBody = response.body()!!
                
                val paginationData = responseBody.mapToPaginationData(
                    { mapToTitleData() },
                    true
                )
                
                LoadResult.Page(
                    data = paginationData.items,
                    prevKey = null,
                    nextKey = paginationData.nextPage
                )
            } else {
                LoadResult.Error(Exception("Titles load error"))
            }
        } catch (e: Exception) {
            Log.d("TitlesPagingSource", "load error: ${e.message}")
            LoadResult.Error(e)
        }
    }
    
    /**
     * Returning null makes every refresh restart from the first page.
     */
    override fun getRefreshKey(state: PagingState<Int, TitleData>): Int? = null
    
}
