package alnera.ru.common.data.api.request.authorization.tv

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * Logs the TV in with the PIN code the user got for it.
 */
interface AuthorizationTVService {
    @FormUrlEncoded
    @POST("login-tv")
    suspend fun loginByCode(@HeaderMap headers: Map<String, String>, @Field("code") code: String): Response<LoginInTvParser>
}
