/*
 * Posts logout with the given headers; the answer stays a raw body, so callers check only its
 * status.
 */
package alnera.ru.common.data.api.request.authorization.logout

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface LogoutService {
    @POST("logout")
    suspend fun logout(@HeaderMap headers: Map<String, String>): Response<ResponseBody>
}
