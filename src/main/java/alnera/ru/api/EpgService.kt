/*
 * Retrofit declaration of a suspend GET to the epg endpoint; it returns the whole Response, so
 * callers must check the status and the body themselves.
 */
package alnera.ru.api

import alnera.ru.common.data.api.request.epg.EpgResponseParser
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface EpgService {

    /**
     * Headers are supplied on each call, grouping defaults to 1 when omitted, and region must
     * always be passed.
     */
    @GET("epg")
    suspend fun loadEpg(
        @HeaderMap headers: Map<String, String>,
        @Query("id") channelId: Long,
        @Query("tz") channelTz: Int,
        @Query("epg_from") offsetBackDays: Int,
        @Query("epg_limit") offsetForwardDays: Int,
        @Query("grouping") grouping: Int = 1,
        @Query("region") region: Int,
    ): Response<EpgResponseParser>
}
