package ru.alnera.ads.api.data.models.parsers.ads

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A channel's beat (id: the channel).
 */
@JsonClass(generateAdapter = true)
data class AdsBeatParser(
    @Json(name = "id") val id: Int,
    @Json(name = "enabled") val enabled: Boolean,
    @Json(name = "link") val link: String,
    @Json(name = "link_sound") val linkSound: String,
    @Json(name = "delay") val delay: Int,
    @Json(name = "delay_old") val delayOld: Int,
    @Json(name = "text") val text: String,
)
