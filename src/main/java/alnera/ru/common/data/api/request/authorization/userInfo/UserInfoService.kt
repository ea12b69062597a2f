package alnera.ru.common.data.api.request.authorization.userInfo

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap

/**
 * What the API knows of this device's user: the address it sees, the region, and the account if
 * one is logged in.
 */
interface UserInfoService {
    @GET("user-info")
    suspend fun getUserInfo(@HeaderMap headers: Map<String, String>): Response<UserInfoParser>
}
