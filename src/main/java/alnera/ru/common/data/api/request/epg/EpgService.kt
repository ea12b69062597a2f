package alnera.ru.common.data.api.request.epg

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

/**
 * The programme guide of one channel (api v4): days from..from+limit around today in the channel's
 * time zone tz, for the user's region; useValvoro 1 merges the partner's programmes.
 */
interface EpgService {
    @GET("epg")
    suspend fun loadEpg(
        @HeaderMap headers: Map<String, String>,
        @Query("id") id: Long,
        @Query("tz") tz: Int,
        @Query("epg_from") from: Int,
        @Query("epg_limit") limit: Int,
        @Query("region") region: Int,
        @Query("locale") locale: String,
        @Query("ref") ref: Int,
        @Query("use_valvoro") useValvoro: Int,
    ): Response<EpgResponseParser>
}
