/*
 * Holds the single boolean "success" field that Moshi reads from a response.
 */
package alnera.ru.common.data.api.request.authorization.tv

import com.squareup.moshi.Json

data class LoginInTvParser(
    @Json(name = "success")
    val success: Boolean,
)
