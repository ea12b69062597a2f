package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * A region the user may choose ("regions"), with its own channel.
 */
data class RegionsData(
    @Json(name = "code")
    val code: Int,
    @Json(name = "name")
    val name: String,
    @Json(name = "channel")
    val channel: Int = 0,
)
