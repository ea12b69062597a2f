/*
 * Declares the Retrofit catalogue endpoints that TitlesRepositoryImpl calls, read into the DTOs of
 * TitleDtos. Methods that return a DTO throw HttpException on a non-2xx status. getContents
 * returns the raw Response, so its caller must check the body itself. Paged endpoints answer with
 * next_page, which the caller sends back as page for the following request. Categories and search
 * hints come whole in an ItemsDto.
 */
package com.ralvofen.kinolenta.data.api.requests

import com.ralvofen.kinolenta.data.api.dto.titles.CategoryDto
import com.ralvofen.kinolenta.data.api.dto.titles.CollectionDto
import com.ralvofen.kinolenta.data.api.dto.titles.EpisodeDto
import com.ralvofen.kinolenta.data.api.dto.titles.GenreDto
import com.ralvofen.kinolenta.data.api.dto.titles.NextTitleDto
import com.ralvofen.kinolenta.data.api.dto.titles.PaginatedDto
import com.ralvofen.kinolenta.data.api.dto.titles.TitleDto
import com.ralvofen.kinolenta.data.api.dto.user.ItemsDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The catalogue of the mini app's API. Pages count from 1; a null page is the first. */
interface ContentsService {
    /**
     * The repository fills session, device, locale and app name from SessionId and
     * ApiClientConfig. On a non-2xx reply the Response has a null body.
     */
    @GET("lenta/api/titles")
    suspend fun getContents(
        @Query("session_id") sessionId: String,
        @Query("device_id") deviceId: String,
        @Query("locale") locale: String,
        @Query("app_name") appName: String,
        @Query("page") page: Int?,
    ): Response<PaginatedDto<TitleDto>>

    @GET("lenta/api/titles/{id}")
    suspend fun getTitle(@Path("id") titleId: Int): TitleDto

    @GET("lenta/api/titles/{id}/episodes")
    suspend fun getEpisodes(@Path("id") titleId: Int, @Query("page") page: Int?): PaginatedDto<EpisodeDto>

    @GET("lenta/api/categories")
    suspend fun getCategories(): ItemsDto<CategoryDto>

    /**
     * Retrofit leaves a null category_id out of the URL. The repository sends null for its "all"
     * category.
     */
    @GET("lenta/api/collections")
    suspend fun getCollections(@Query("category_id") categoryId: Int?, @Query("page") page: Int?): PaginatedDto<CollectionDto>

    @GET("lenta/api/collections/{id}/titles")
    suspend fun getCollectionTitles(@Path("id") collectionId: Int, @Query("page") page: Int?): PaginatedDto<TitleDto>

    @GET("lenta/api/genres")
    suspend fun getGenres(@Query("page") page: Int?): PaginatedDto<GenreDto>

    @GET("lenta/api/genres/{id}/titles")
    suspend fun getGenreTitles(@Path("id") genreId: Int, @Query("page") page: Int?): PaginatedDto<TitleDto>

    @GET("lenta/api/search")
    suspend fun search(@Query("query") query: String, @Query("page") page: Int?): PaginatedDto<TitleDto>

    @GET("lenta/api/search/hints")
    suspend fun getSearchHints(): ItemsDto<String>

    /**
     * Feed pages hold NextTitleDto entries rather than full titles. The repository appends them to
     * its in-memory feed.
     */
    @GET("lenta/api/feed")
    suspend fun getFeed(@Query("page") page: Int?): PaginatedDto<NextTitleDto>

    @GET("lenta/api/subscription-titles")
    suspend fun getSubscriptionOnlyTitles(@Query("page") page: Int?): PaginatedDto<TitleDto>
}
