package com.ralvofen.kinolenta.domain.repositories

import androidx.paging.PagingSource
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.domain.models.HintData
import com.ralvofen.kinolenta.domain.models.PaginationData
import com.ralvofen.kinolenta.domain.models.ads.AdsStartData
import com.ralvofen.kinolenta.domain.models.categories.CategoryData
import com.ralvofen.kinolenta.domain.models.titles.CollectionData
import com.ralvofen.kinolenta.domain.models.titles.EpisodeData
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.domain.models.titles.NextTitleData
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.domain.utils.DataState
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Data access for titles, collections, categories and the player. Paginated lists come as flows of
 * DataState, one-shot calls as Result, and Paging3 lists through the PagingSource factories at the
 * end.
 */
interface TitlesRepository {

    /**
     * Флоу поисковых подсказок
     */
    fun getSearchHints(): SharedFlow<List<HintData>>

    /**
     * Получение списка доступных жанров
     */
    fun getGenres(): Flow<DataState<List<GenreData>>>

    /**
     * Получение списка доступных коллекций
     */
    fun getTitlesCollections(
        page: Int?
    ): Flow<DataState<PaginationData<CollectionData>>>

    /**
     * Получение списка тайтлов списка коллекций
     */
    fun getTitlesForCollection(
        collectionId: Int,
        page: Int?
    ): Flow<DataState<PaginationData<TitleData>>>

    /**
     * Получение списка тайтлов списка коллекций однократным запросом
     * @param collectionId идентификатор коллекции
     * @return результат с данными коллекции или ошибка
     */
    suspend fun getCollectionContentOnce(collectionId: Int): Result<PaginationData<TitleData>>

    /**
     * Флоу коллекций категории
     */
    fun getCollectionForCategoryId(
        categoryId: Int,
        page: Int?
    ): Flow<DataState<PaginationData<CollectionData>>>

    /**
     * Получение списка тайтлов в соответствии с жанром
     */
    fun getGenreTitles(
        genreId: Int,
        page: Int?
    ): Flow<DataState<PaginationData<TitleData>>>

    /**
     * Получение списка тайтлов в соответствии с поисковым запросом
     */
    fun search(
        query: String,
        page: Int?
    ): Flow<DataState<PaginationData<TitleData>>>

    /**
     * Получение списка тайтлов
     */
    fun getTitles(
        page: Int?,
        cycleIfEndReached: Boolean
    ): Flow<DataState<PaginationData<TitleData>>>

    fun getEpisodesForTitle(
        titleId: Int,
        page: Int?
    ): Flow<DataState<PaginationData<EpisodeData>>>

    /**
     * Получение коротких данных тайтлов для выбора следующего тайтла
     */
    fun observeFeed(): Flow<List<NextTitleData>>

    /**
     * Переключение на следующий тайтл
     */
    suspend fun loadNext(): Result<Unit>

    /**
     * Сбрасываем список видео (по сути метод работает на сброс фида)
     */
    fun resetVideoCache()

    /*
    TABBED CONTENT
     */

    /**
     * Получение обновлений состояния лайков без обновления всего состояния
     */
    fun getFavoritesTemporaryData(): Flow<List<Pair<Int, Boolean>>>

    /** Тумблер для контроля подхвата новых данных следующей страницей при следующем вызове. */
    fun getFavoritesChangedTrigger(): Flow<Unit>

    /**
     * Signal with no payload for history changes, the counterpart of getFavoritesChangedTrigger.
     */
    fun getHistoryChangedTrigger(): Flow<Unit>

    fun forceUpdateCategories()

    /**
     * Suspends, unlike forceUpdateCategories, so callers can wait for it to finish before reading
     * getCategories again.
     */
    suspend fun clearCategoriesCache()

    fun getCategories(): Flow<DataState<List<CategoryData>>>

    /*
    PLAYER
     */

    /**
     * Сохранение состояния тайтла (текущий момент времени)
     */
    fun addHistory(episodeId: Int, time: Int, source: StartWatchEvent.Source)

    /**
     * Добавление контента в список любимых
     */
    suspend fun addFavorite(titleData: TitleData): Result<Int>

    /**
     * Удаление контента из списка любимых
     */
    suspend fun deleteFavorite(contentId: Int): Result<Int>

    suspend fun getTitleById(
        titleId: Int
    ): Result<TitleData>

    /**
     * Получение данных для начала показа рекламы перед эпизодом.
     */
    suspend fun getEpisodeAdsStart(
        episodeId: Int
    ): Result<AdsStartData>

    /**
     * Обратная связь о завершении показа рекламы.
     */
    suspend fun postEpisodeAdsComplete(
        episodeId: Int,
        adSessionId: String,
        blockName: String,
        success: Int,
    ): Result<AdsStartData>

    /**
     * Проверка доступности эпизода после показа рекламы.
     * Возвращает эпизод.
     */
    suspend fun postEpisodeAdsConfirm(
        episodeId: Int,
        adSessionId: String,
    ): Result<EpisodeData>

    /**
     * Покупка эпизода.
     */
    suspend fun purchaseEpisode(
        episodeId: Int,
    ): Deferred<EpisodeData>

    suspend fun getLastViewedTitle(): Result<TitleData>

    /**
     * Works with isMarkingSnackBarShown and setMarkingSnackBarShown on one shown flag. Resetting
     * it lets the snackbar appear again.
     */
    suspend fun resetMarkingSnackBar()

    suspend fun isMarkingSnackBarShown(): Boolean

    suspend fun setMarkingSnackBarShown()

    /**
     * Likes are per episode: removeLike needs only episodeId, while like also takes the title and
     * the episode number.
     */
    suspend fun like(titleData: TitleData, episodeNumber: Int, episodeId: Int): Result<Unit>

    suspend fun removeLike(episodeId: Int): Result<Unit>

    /**
     * Not suspending, so it can be called outside a coroutine.
     */
    fun getCacheSize(): Int

    fun getHistory(page: Int?): Flow<DataState<PaginationData<TitleData>>>

    fun getFavorites(page: Int?): Flow<DataState<PaginationData<TitleData>>>

    // Paging3 data sources
    fun getTitlesPagingSource(): PagingSource<Int, TitleData>

    /**
     * Like every factory here, it must return a new instance on each call, because Paging3 never
     * reloads a PagingSource once it has been invalidated.
     */
    fun getHistoryPagingSource(): PagingSource<Int, TitleData>

    fun getFavoritesPagingSource(): PagingSource<Int, TitleData>

    fun getGenresPagingSource(): PagingSource<Int, GenreData>

    /**
     * onPageLoaded defaults to a no-op, so callers that don't need the loaded collections can
     * leave it out.
     */
    fun getCollectionsPagingSource(
        onPageLoaded: (List<CollectionData>) -> Unit = {},
    ): PagingSource<Int, CollectionData>

    /**
     * genreId is fixed for the life of the source. Switching genre needs a new source from this
     * method.
     */
    fun getGenreTitlesPagingSource(genreId: Int): PagingSource<Int, TitleData>

    fun getSubscriptionOnlyTitlesPagingSource(): PagingSource<Int, TitleData>
}
