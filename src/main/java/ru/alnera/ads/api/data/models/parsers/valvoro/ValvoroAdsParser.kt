/*
 * Holds one ad entry read from JSON by Moshi, with each property bound to a snake_case key through
 * @Json; the class only carries values and has no behavior of its own.
 */
package ru.alnera.ads.api.data.models.parsers.valvoro

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's codegen builds the adapter at compile time; keys absent from the JSON take the declared
 * defaults (channels empty, prerollsIntervalSec 0, the other two nullable fields null), while an
 * absent key for a property without a default makes parsing fail.
 */
@JsonClass(generateAdapter = true)
internal data class ValvoroAdsParser(
    @Json(name = "id") val id: Long,
    @Json(name = "url") val url: String,
    @Json(name = "is_onl") val isOnl: Int,
    @Json(name = "is_arh") val isArh: Int,
    @Json(name = "type_sdk") val typeSdk: String,
    @Json(name = "type_identity") val typeIdentity: String,
    @Json(name = "owner") val owner: String,
    @Json(name = "type_block") val typeBlock: Int,
    @Json(name = "type_device") val typeDevice: Int,
    @Json(name = "orientation") val orientation: Int,
    @Json(name = "width_percent") val widthPercent: Int,
    @Json(name = "code") val code: String,
    @Json(name = "enable_cache") val enableCache: Boolean,
    @Json(name = "window") val window: Int,
    @Json(name = "channels") val channels: List<Int> = emptyList(),
    @Json(name = "sort") val sort: Int,
    @Json(name = "product") val product: String,
    @Json(name = "volume_level") val volumeLevel: Int,
    @Json(name = "max_preroll_length_sec") val maxPrerollLengthSec: Long? = null,
    @Json(name = "prerolls_interval_sec") val prerollsIntervalSec: Int? = 0,
    @Json(name = "scte35_upid") val scte35Upid: Int? = null,
)
