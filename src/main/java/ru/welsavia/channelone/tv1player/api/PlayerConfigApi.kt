/*
 * Retrofit service that GETs the remote player config from a full URL, wrapped in a JSON-RPC
 * result and a config key.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.model.Config
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig

interface PlayerConfigApi {
    @GET
    fun getRemoteConfig(@Url url: String): Call<JsonRpcResult<Config<RemoteConfig>>>
}
