package ru.alnera.ads.api.data.models.parsers.ads

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One full-screen ad block of the ads response, with the channels it targets and those whose ads
 * it replaces.
 */
@JsonClass(generateAdapter = true)
data class AdsParser(
    @Json(name = "id") val id: Long,
    @Json(name = "url") val url: String,
    @Json(name = "federal") val federal: Int,
    @Json(name = "regional") val regional: Int,
    @Json(name = "is_onl") val isOnl: Int,
    @Json(name = "is_arh") val isArh: Int,
    @Json(name = "type_sdk") val typeSdk: String,
    @Json(name = "type_identity") val typeIdentity: String,
    @Json(name = "type_block") val typeBlock: Int,
    @Json(name = "type_device") val typeDevice: Int,
    @Json(name = "orientation") val orientation: Int,
    @Json(name = "code") val code: String,
    @Json(name = "enable_cache") val enableCache: Boolean,
    @Json(name = "window") val window: Int,
    @Json(name = "sort") val sort: Int,
    @Json(name = "is_lime_type") val isLimeType: Int,
    @Json(name = "pack_id") val packId: String,
    @Json(name = "button_text") val buttonText: String,
    @Json(name = "is_send_to_monitoring") val isSendToMonitoring: Boolean,
    @Json(name = "volume_level") val volumeLevel: Int,
    @Json(name = "ads_block_lg_type") val adsBlockLgType: Boolean = false,
    @Json(name = "start_time") val startTime: Long? = null,
    @Json(name = "end_time") val endTime: Long? = null,
    @Json(name = "channels") val channels: List<Int> = emptyList(),
    @Json(name = "replacement_channel_id") val replacementChannelId: List<Int> = emptyList(),
)
