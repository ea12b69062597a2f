/*
 * Maps the user-info answer: ip and region are required, while is_logged, id and email fall back
 * to false, 0 and an empty string when the JSON lacks them.
 */
package alnera.ru.common.data.api.request.authorization.userInfo

import com.squareup.moshi.Json

data class UserInfoParser(
    @Json(name = "ip")
    val ip: String,
    @Json(name = "region")
    val region: Region,
    @Json(name = "is_logged")
    val isLogged: Boolean = false,
    @Json(name = "id")
    val id: Long = 0L,
    @Json(name = "email")
    val email: String = "",
) {
    data class Region(
        @Json(name = "region_iso_3166_2")
        val regionIso3166_2: String,
    )
}
