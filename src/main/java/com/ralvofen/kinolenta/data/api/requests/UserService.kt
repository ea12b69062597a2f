/*
 * Declares the Retrofit endpoints acting for the current user: guest sign-in, profile, history,
 * favourites, likes, purchases and ad sessions. Only authGuest carries
 * AuthInterceptor.SKIP_AUTH_HEADER. Methods returning Response<Unit> leave the status check to the
 * caller. Methods returning a DTO throw HttpException on a non-2xx status, which is how the
 * documented 402 and 403 reach the repository as failures.
 */
package com.ralvofen.kinolenta.data.api.requests

import com.ralvofen.kinolenta.data.api.client.interceptors.AuthInterceptor
import com.ralvofen.kinolenta.data.api.dto.titles.EpisodeDto
import com.ralvofen.kinolenta.data.api.dto.titles.PaginatedDto
import com.ralvofen.kinolenta.data.api.dto.titles.TitleDto
import com.ralvofen.kinolenta.data.api.dto.user.AdsStartDto
import com.ralvofen.kinolenta.data.api.dto.user.BannerDto
import com.ralvofen.kinolenta.data.api.dto.user.ItemsDto
import com.ralvofen.kinolenta.data.api.dto.user.ProfileDto
import com.ralvofen.kinolenta.data.api.dto.user.SubscriptionDto
import com.ralvofen.kinolenta.data.api.dto.user.TokenDto
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The user's side of the mini app's API: session, profile, history, favourites and purchases. */
interface UserService {
    /** A session for this device, without a token of its own (see [AuthInterceptor.SKIP_AUTH_HEADER]). */
    @Headers("${AuthInterceptor.SKIP_AUTH_HEADER}: 1")
    @FormUrlEncoded
    @POST("lenta/api/auth/guest")
    suspend fun authGuest(@Field("device_id") deviceId: String): TokenDto

    /**
     * The repositories read the balance and subscription status from this reply as well as the
     * user data.
     */
    @GET("lenta/api/profile")
    suspend fun getProfile(): ProfileDto

    @GET("lenta/api/subscriptions")
    suspend fun getSubscriptions(): ItemsDto<SubscriptionDto>

    /** kind: "main" or "referral"; 404 when there is none. */
    @GET("lenta/api/banners/{kind}")
    suspend fun getBanner(@Path("kind") kind: String): Response<BannerDto>

    @GET("lenta/api/history")
    suspend fun getHistory(@Query("page") page: Int?): PaginatedDto<TitleDto>

    /**
     * Form-encoded. The repository sends source as the key of a StartWatchEvent.Source and does
     * not check the reply's body.
     */
    @FormUrlEncoded
    @POST("lenta/api/history")
    suspend fun addHistory(@Field("episode_id") episodeId: Int, @Field("time") time: Int, @Field("source") source: String): Response<Unit>

    @GET("lenta/api/history/last")
    suspend fun getLastViewedTitle(): TitleDto

    @GET("lenta/api/favorites")
    suspend fun getFavorites(@Query("page") page: Int?): PaginatedDto<TitleDto>

    @FormUrlEncoded
    @POST("lenta/api/favorites")
    suspend fun addFavorite(@Field("content_id") contentId: Int): Response<Unit>

    @DELETE("lenta/api/favorites/{id}")
    suspend fun deleteFavorite(@Path("id") contentId: Int): Response<Unit>

    /**
     * Liking sends the title id and episode number as form fields alongside the episode id in the
     * path. removeLike needs only the episode id.
     */
    @FormUrlEncoded
    @POST("lenta/api/episodes/{id}/like")
    suspend fun like(@Path("id") episodeId: Int, @Field("title_id") titleId: Int, @Field("episode_number") episodeNumber: Int): Response<Unit>

    @DELETE("lenta/api/episodes/{id}/like")
    suspend fun removeLike(@Path("id") episodeId: Int): Response<Unit>

    /** 402 when the balance is short of the price. */
    @POST("lenta/api/episodes/{id}/purchase")
    suspend fun purchaseEpisode(@Path("id") episodeId: Int): EpisodeDto

    /**
     * Opens an ad session for the episode. Its ad_session_id and block_name are what
     * completeEpisodeAds and confirmEpisodeAds take back.
     */
    @POST("lenta/api/episodes/{id}/ads/start")
    suspend fun startEpisodeAds(@Path("id") episodeId: Int): AdsStartDto

    /**
     * success goes as an integer form field. The reply is a fresh AdsStartDto with adsLeft as the
     * server now counts it.
     */
    @FormUrlEncoded
    @POST("lenta/api/episodes/{id}/ads/complete")
    suspend fun completeEpisodeAds(
        @Path("id") episodeId: Int,
        @Field("ad_session_id") adSessionId: String,
        @Field("block_name") blockName: String,
        @Field("success") success: Int,
    ): AdsStartDto

    /** The episode, open once every ad of the session was watched; 403 otherwise. */
    @FormUrlEncoded
    @POST("lenta/api/episodes/{id}/ads/confirm")
    suspend fun confirmEpisodeAds(@Path("id") episodeId: Int, @Field("ad_session_id") adSessionId: String): EpisodeDto
}
