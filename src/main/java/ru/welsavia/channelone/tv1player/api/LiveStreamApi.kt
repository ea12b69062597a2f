/*
 * Retrofit calls of the live stream chain: the session, the stream list and the advertising list,
 * each a GET to a full URL given per call.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession

interface LiveStreamApi {
    @GET
    fun getLiveStreamSession(@Url url: String): Call<LiveStreamSession>

    @GET
    fun getStreamList(@Url url: String): Call<LiveStreamList>

    @GET
    fun getAdvertisingForLiveSteaming(@Url url: String): Call<AdvertStream>
}
