package alnera.ru.common.data.api.request.authorization.login

import com.squareup.moshi.Json
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * Logs in with a social network's token: the answer is the account's token and e-mail.
 */
interface LoginService {
    @FormUrlEncoded
    @POST("login/social")
    suspend fun loginSocial(
        @HeaderMap headers: Map<String, String>,
        @Field("token") token: String,
        @Field("provider") provider: String,
    ): Response<LoginParser>
}

data class LoginParser(
    @Json(name = "token")
    val token: String,
    @Json(name = "email")
    val email: String,
)
