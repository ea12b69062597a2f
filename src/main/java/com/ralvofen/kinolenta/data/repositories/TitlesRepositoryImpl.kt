/*
 * Implements TitlesRepository over the two Retrofit services, mapping every reply through the DTO
 * mappers. Lists come back as cold flows of Loading then Success or Error, single calls as Result,
 * and endless lists as Paging3 sources. It also holds shared state: the loaded feed with its next
 * page and a generation counter, local favourite overrides, change triggers for favourites and
 * history, cached categories and a snack-bar flag. Work that must outlive its caller, such as
 * history posts and purchases, runs in its own IO scope.
 */
package com.ralvofen.kinolenta.data.repositories

import androidx.paging.PagingSource
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.data.api.client.ApiClientConfig
import com.ralvofen.kinolenta.data.api.dto.titles.PaginatedDto
import com.ralvofen.kinolenta.data.api.dto.titles.TitleDto
import com.ralvofen.kinolenta.data.api.dto.titles.mapToCategoryData
import com.ralvofen.kinolenta.data.api.dto.titles.mapToCollectionData
import com.ralvofen.kinolenta.data.api.dto.titles.mapToEpisodeData
import com.ralvofen.kinolenta.data.api.dto.titles.mapToGenreData
import com.ralvofen.kinolenta.data.api.dto.titles.mapToNextTitleData
import com.ralvofen.kinolenta.data.api.dto.titles.mapToTitleData
import com.ralvofen.kinolenta.data.api.dto.user.mapToAdsStartData
import com.ralvofen.kinolenta.data.api.requests.ContentsService
import com.ralvofen.kinolenta.data.api.requests.UserService
import com.ralvofen.kinolenta.data.mapToPaginationData
import com.ralvofen.kinolenta.data.paging.ApiPagingSource
import com.ralvofen.kinolenta.data.paging.TitlesPagingSource
import com.ralvofen.kinolenta.domain.models.HintData
import com.ralvofen.kinolenta.domain.models.PaginationData
import com.ralvofen.kinolenta.domain.models.ads.AdsStartData
import com.ralvofen.kinolenta.domain.models.categories.CategoryData
import com.ralvofen.kinolenta.domain.models.titles.CollectionData
import com.ralvofen.kinolenta.domain.models.titles.EpisodeData
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.domain.models.titles.NextTitleData
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.domain.repositories.TitlesRepository
import com.ralvofen.kinolenta.domain.utils.DataState
import com.ralvofen.kinolenta.domain.utils.SessionId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import retrofit2.Response

/**
 * The titles of the mini app's API. Categories are cached until forced; the feed is kept as it is
 * loaded, one page a step, from the first page again after the last.
 */
@Singleton
class TitlesRepositoryImpl @Inject constructor(
    private val contentsService: ContentsService,
    private val userService: UserService,
    private val apiClientConfig: ApiClientConfig,
) : TitlesRepository {
    /**
     * SupervisorJob keeps one failed child, such as a purchase, from cancelling the scope or the
     * hints sharing that runs in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Fetched on the first collection and replayed to later collectors. If the request fails, the
     * error is swallowed, the shared flow never emits and no new request is made.
     */
    private val hints = flow { emit(contentsService.getSearchHints().items.map { HintData(it) }) }
        .catch { }
        .shareIn(scope, SharingStarted.Lazily, replay = 1)
    private val feed = MutableStateFlow<List<NextTitleData>>(emptyList())
    private val feedMutex = Mutex()
    /**
     * Read and written only inside synchronized(feed), together with feedGeneration, so a reset
     * and a page commit cannot interleave. Null asks for the first page.
     */
    private var feedNextPage: Int? = null
    /**
     * Bumped by resetVideoCache. loadNext reads it before its request and compares it again
     * afterwards.
     */
    private var feedGeneration = 0
    /**
     * Local (title id, isFavorite) pairs, at most one per id. Each successful add or delete
     * replaces any earlier pair for that id.
     */
    private val favoritesTemporary = MutableStateFlow<List<Pair<Int, Boolean>>>(emptyList())
    /**
     * replay 1 with an initial tryEmit means a new collector gets one Unit at once, then one more
     * per successful favourite change.
     */
    private val favoritesChanged = MutableSharedFlow<Unit>(replay = 1).apply { tryEmit(Unit) }
    /**
     * Works like favoritesChanged, firing after each history post the server accepts.
     */
    private val historyChanged = MutableSharedFlow<Unit>(replay = 1).apply { tryEmit(Unit) }
    /**
     * Volatile so a write on one thread is seen by the next read on another. Null means not loaded
     * or invalidated.
     */
    @Volatile
    private var categories: List<CategoryData>? = null
    /**
     * Kept in memory only, so it is false again in a new process as well as after
     * resetMarkingSnackBar.
     */
    @Volatile
    private var markingSnackBarShown = false

    /**
     * Each collection runs the call again. Any Exception it throws becomes an Error state instead
     * of ending the flow.
     */
    private fun <T> request(call: suspend () -> T): Flow<DataState<T>> = flow {
        emit(DataState.Loading)
        emit(
            try {
                DataState.Success(call())
            } catch (e: Exception) {
                DataState.Error(e)
            }
        )
    }

    /**
     * cycle is handed to mapToPaginationData; only getTitles passes a value other than the default
     * false.
     */
    private fun PaginatedDto<TitleDto>.titles(cycle: Boolean = false) =
        mapToPaginationData({ mapToTitleData() }, cycle)

    override fun getSearchHints(): SharedFlow<List<HintData>> = hints

    /**
     * Only the first page of genres is loaded here; getGenresPagingSource serves every page.
     */
    override fun getGenres(): Flow<DataState<List<GenreData>>> = request {
        contentsService.getGenres(null).items.map { it.mapToGenreData() }
    }

    override fun getTitlesCollections(page: Int?): Flow<DataState<PaginationData<CollectionData>>> =
        getCollectionForCategoryId(ALL_CATEGORIES, page)

    override fun getTitlesForCollection(collectionId: Int, page: Int?): Flow<DataState<PaginationData<TitleData>>> =
        request { contentsService.getCollectionTitles(collectionId, page).titles() }

    override suspend fun getCollectionContentOnce(collectionId: Int): Result<PaginationData<TitleData>> =
        runCatching { contentsService.getCollectionTitles(collectionId, null).titles() }

    override fun getCollectionForCategoryId(categoryId: Int, page: Int?): Flow<DataState<PaginationData<CollectionData>>> =
        request {
            // ALL_CATEGORIES becomes a null category_id, which drops the parameter, and any other
            // id is sent as is. For example, -1 asks for every collection and 7 for category 7.
            contentsService.getCollections(categoryId.takeIf { it != ALL_CATEGORIES }, page)
                .mapToPaginationData({ mapToCollectionData() }, false)
        }

    override fun getGenreTitles(genreId: Int, page: Int?): Flow<DataState<PaginationData<TitleData>>> =
        request { contentsService.getGenreTitles(genreId, page).titles() }

    override fun search(query: String, page: Int?): Flow<DataState<PaginationData<TitleData>>> =
        request { contentsService.search(query, page).titles() }

    override fun getTitles(page: Int?, cycleIfEndReached: Boolean): Flow<DataState<PaginationData<TitleData>>> =
        request {
            // getContents returns a raw Response, so a non-2xx reply has no body. It is rethrown
            // here as HttpException so it ends up in the Error state.
            val response = contentsService.getContents(
                SessionId.getSessionId().toString(),
                apiClientConfig.deviceId, apiClientConfig.locale(), apiClientConfig.appName, page,
            )
            (response.body() ?: throw HttpException(response)).titles(cycleIfEndReached)
        }

    override fun getEpisodesForTitle(titleId: Int, page: Int?): Flow<DataState<PaginationData<EpisodeData>>> =
        request { contentsService.getEpisodes(titleId, page).mapToPaginationData({ mapToEpisodeData() }, false) }

    override fun observeFeed(): Flow<List<NextTitleData>> = feed

    /**
     * Appends one feed page per call. The mutex makes a second call wait until the first has
     * stored its nextPage, so the same page is not fetched twice in parallel. runCatching turns a
     * network failure into a failed Result without touching the feed.
     */
    override suspend fun loadNext(): Result<Unit> = feedMutex.withLock {
        runCatching {
            val (generation, nextPage) = synchronized(feed) { feedGeneration to feedNextPage }
            val page = contentsService.getFeed(nextPage).mapToPaginationData({ mapToNextTitleData() }, true)
            synchronized(feed) {
                // A reset during the request changed the generation, so the page is dropped. For
                // example, loadNext reads generation 3 and page 5. A reset then moves the
                // generation to 4 and clears the feed. When page 5 returns, it is discarded
                // instead of landing in the emptied feed.
                if (generation == feedGeneration) {
                    feedNextPage = page.nextPage
                    feed.update { it + page.items }
                }
            }
        }
    }

    /**
     * Clears the feed under the same lock loadNext commits with. A request already in flight then
     * discards its page, and the next loadNext starts from the first page.
     */
    override fun resetVideoCache() {
        synchronized(feed) {
            feedGeneration++
            feed.value = emptyList()
            feedNextPage = null
        }
    }

    override fun getFavoritesTemporaryData(): Flow<List<Pair<Int, Boolean>>> = favoritesTemporary

    override fun getFavoritesChangedTrigger(): Flow<Unit> = favoritesChanged

    override fun getHistoryChangedTrigger(): Flow<Unit> = historyChanged

    override fun forceUpdateCategories() {
        categories = null
    }

    override suspend fun clearCategoriesCache() {
        categories = null
    }

    /** The server's categories after "all" (id -1), whose title the screen takes from its resources. */
    override fun getCategories(): Flow<DataState<List<CategoryData>>> = request {
        // The list is cached only after a successful fetch. Setting it to null through
        // forceUpdateCategories or clearCategoriesCache makes the next collection fetch again.
        categories ?: (listOf(CategoryData(ALL_CATEGORIES, "")) +
                contentsService.getCategories().items.map { it.mapToCategoryData() }).also { categories = it }
    }

    /**
     * The post runs in the repository scope, so it outlives the caller. Failures are swallowed,
     * and historyChanged fires only on a 2xx reply.
     */
    override fun addHistory(episodeId: Int, time: Int, source: StartWatchEvent.Source) {
        scope.launch {
            runCatching { userService.addHistory(episodeId, time, source.key) }
                .onSuccess { if (it.isSuccessful) historyChanged.emit(Unit) }
        }
    }

    override suspend fun addFavorite(titleData: TitleData): Result<Int> = changeFavorite(titleData.id, true) {
        userService.addFavorite(titleData.id)
    }

    override suspend fun deleteFavorite(contentId: Int): Result<Int> = changeFavorite(contentId, false) {
        userService.deleteFavorite(contentId)
    }

    /**
     * Returns the id on success. A non-2xx reply throws inside runCatching, so neither the
     * overrides nor the trigger change. For example, with overrides [(5,true)], deleting 5 gives
     * [(5,false)], and then deleting 9 gives [(5,false),(9,false)].
     */
    private suspend fun changeFavorite(id: Int, favorite: Boolean, call: suspend () -> Response<Unit>) =
        runCatching {
            val response = call()
            if (!response.isSuccessful) throw HttpException(response)
            favoritesTemporary.update { list -> list.filter { it.first != id } + (id to favorite) }
            favoritesChanged.emit(Unit)
            id
        }

    override suspend fun getTitleById(titleId: Int): Result<TitleData> =
        runCatching { contentsService.getTitle(titleId).mapToTitleData() }

    override suspend fun getEpisodeAdsStart(episodeId: Int): Result<AdsStartData> =
        runCatching { userService.startEpisodeAds(episodeId).mapToAdsStartData() }

    override suspend fun postEpisodeAdsComplete(episodeId: Int, adSessionId: String, blockName: String, success: Int): Result<AdsStartData> =
        runCatching { userService.completeEpisodeAds(episodeId, adSessionId, blockName, success).mapToAdsStartData() }

    override suspend fun postEpisodeAdsConfirm(episodeId: Int, adSessionId: String): Result<EpisodeData> =
        runCatching { userService.confirmEpisodeAds(episodeId, adSessionId).mapToEpisodeData() }

    /** The bought episode; fails with the server's 402 when the balance is short. */
    override suspend fun purchaseEpisode(episodeId: Int): Deferred<EpisodeData> =
        scope.async { userService.purchaseEpisode(episodeId).mapToEpisodeData() }

    override suspend fun getLastViewedTitle(): Result<TitleData> =
        runCatching { userService.getLastViewedTitle().mapToTitleData() }

    override suspend fun resetMarkingSnackBar() {
        markingSnackBarShown = false
    }

    override suspend fun isMarkingSnackBarShown(): Boolean = markingSnackBarShown

    override suspend fun setMarkingSnackBarShown() {
        markingSnackBarShown = true
    }

    /**
     * Both like calls return Response<Unit>, so a non-2xx status is rethrown as HttpException to
     * fail the Result.
     */
    override suspend fun like(titleData: TitleData, episodeNumber: Int, episodeId: Int): Result<Unit> =
        runCatching { userService.like(episodeId, titleData.id, episodeNumber).let { if (!it.isSuccessful) throw HttpException(it) } }

    override suspend fun removeLike(episodeId: Int): Result<Unit> =
        runCatching { userService.removeLike(episodeId).let { if (!it.isSuccessful) throw HttpException(it) } }

    /**
     * Counts the feed entries loaded so far, not pages.
     */
    override fun getCacheSize(): Int = feed.value.size

    override fun getHistory(page: Int?): Flow<DataState<PaginationData<TitleData>>> =
        request { userService.getHistory(page).titles() }

    override fun getFavorites(page: Int?): Flow<DataState<PaginationData<TitleData>>> =
        request { userService.getFavorites(page).titles() }

    /**
     * Titles use TitlesPagingSource with the service and config. The sources below use
     * ApiPagingSource with a lambda that loads one page by key.
     */
    override fun getTitlesPagingSource(): PagingSource<Int, TitleData> = TitlesPagingSource(contentsService, apiClientConfig)

    override fun getHistoryPagingSource(): PagingSource<Int, TitleData> = ApiPagingSource { userService.getHistory(it).titles() }

    override fun getFavoritesPagingSource(): PagingSource<Int, TitleData> = ApiPagingSource { userService.getFavorites(it).titles() }

    override fun getGenresPagingSource(): PagingSource<Int, GenreData> =
        ApiPagingSource { contentsService.getGenres(it).mapToPaginationData({ mapToGenreData() }, false) }

    /**
     * onPageLoaded gets each page's collections after mapping and before Paging3 receives them. It
     * runs on the loading coroutine and only for pages that loaded and mapped without error.
     */
    override fun getCollectionsPagingSource(onPageLoaded: (List<CollectionData>) -> Unit): PagingSource<Int, CollectionData> =
        ApiPagingSource { page ->
            contentsService.getCollections(null, page).mapToPaginationData({ mapToCollectionData() }, false)
                .also { onPageLoaded(it.items) }
        }

    override fun getGenreTitlesPagingSource(genreId: Int): PagingSource<Int, TitleData> =
        ApiPagingSource { contentsService.getGenreTitles(genreId, it).titles() }

    override fun getSubscriptionOnlyTitlesPagingSource(): PagingSource<Int, TitleData> =
        ApiPagingSource { contentsService.getSubscriptionOnlyTitles(it).titles() }

    private companion object {
        /**
         * Marks "every category". It is never sent to the server and is placed first in the
         * categories list with an empty title.
         */
        const val ALL_CATEGORIES = -1
    }
}
