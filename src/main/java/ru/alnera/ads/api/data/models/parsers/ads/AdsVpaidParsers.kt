package ru.alnera.ads.api.data.models.parsers.ads

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The VPAID page and its setting per channel id.
 */
@JsonClass(generateAdapter = true)
data class AdsVpaidParsers(
    @Json(name = "default_page_url") val defaultPageUrl: String,
    @Json(name = "channels") val channels: Map<String, String> = mapOf(),
)
