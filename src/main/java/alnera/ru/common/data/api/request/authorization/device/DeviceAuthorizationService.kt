package alnera.ru.common.data.api.request.authorization.device

import com.squareup.moshi.Json
import retrofit2.Response
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * Logs the device in (VOD host): the answer is the device's profile and its token.
 */
interface DeviceAuthorizationService {
    @POST("device/login")
    suspend fun login(@HeaderMap headers: Map<String, String>): Response<DeviceLoginParser>
}

data class DeviceLoginParser(
    @Json(name = "profile_id")
    val profileId: Long,
    @Json(name = "token")
    val token: String,
)
