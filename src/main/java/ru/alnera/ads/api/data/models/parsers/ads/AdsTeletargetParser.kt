/*
 * Moshi model of a channel's teletarget url; tz is an empty list when the key is absent.
 */
package ru.alnera.ads.api.data.models.parsers.ads

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdsTeletargetParser(
    @Json(name = "channel_id") val channelId: Int,
    @Json(name = "url") val url: String,
    @Json(name = "tz") val tz: List<Int> = listOf(),
)
