package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * The ad beat (a short ad stream, with a sound version) of one channel ("ads_beat").
 */
data class AdsBeatData(
    @Json(name = "id")
    val id: String,
    @Json(name = "enabled")
    val enabled: Boolean = false,
    @Json(name = "link")
    val link: String = "",
    @Json(name = "link_sound")
    val linkSound: String = "",
)
