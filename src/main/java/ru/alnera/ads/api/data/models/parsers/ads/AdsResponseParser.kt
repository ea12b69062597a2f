package ru.alnera.ads.api.data.models.parsers.ads

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The single-valued settings of the ads response.
 */
@JsonClass(generateAdapter = true)
data class AdsResponseParser(
    @Json(name = "yandex_sdk_url") val yandexSdkUrl: String,
    @Json(name = "interval_request_v") val intervalRequestV: Int,
    @Json(name = "cache_ttl_v") val cacheTtlV: Int,
    @Json(name = "applovin_sdk_key") val applovinSdkKey: String,
)
