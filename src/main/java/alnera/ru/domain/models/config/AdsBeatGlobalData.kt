package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * The ad beat of channels without their own ("ads_beat_global").
 */
data class AdsBeatGlobalData(
    @Json(name = "enabled")
    val enabled: Boolean = false,
    @Json(name = "link")
    val link: String = "",
    @Json(name = "link_sound")
    val linkSound: String = "",
)
