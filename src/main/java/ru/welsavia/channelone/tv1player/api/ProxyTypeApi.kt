/*
 * Retrofit service that GETs the viewer's proxy check from a full URL.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.model.ProxyTypeItem

interface ProxyTypeApi {
    @GET
    fun getProxyType(@Url url: String): Call<ProxyTypeItem>
}
