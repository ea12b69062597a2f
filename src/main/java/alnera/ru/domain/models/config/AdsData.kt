package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * An ad block of the client settings ("ads", "ads_midroll", "ads_banners"), one row of the `ads`
 * table. key is the table's own id (0 until stored); typeAds tells which list the block came from.
 */
data class AdsData(
    @Json(ignore = true)
    val key: Int = 0,
    @Json(name = "id")
    val id: String,
    @Json(name = "url")
    val url: String = "",
    @Json(name = "online")
    val online: Int = 0,
    @Json(name = "archive")
    val archive: Int = 0,
    @Json(name = "type_sdk")
    val typeSdk: String,
    @Json(name = "type_identity")
    val typeIdentity: String = "",
    @Json(name = "type_block")
    val typeBlock: Int = 0,
    @Json(name = "type_device")
    val typeDevice: Int = 0,
    @Json(name = "orientation")
    val orientation: Int = 0,
    @Json(name = "code")
    val code: String,
    @Json(name = "enable_cache")
    val enableCache: Boolean = false,
    @Json(name = "window")
    val window: Int = 0,
    @Json(name = "channels")
    val channels: List<Int> = emptyList(),
    @Json(name = "sort")
    val sort: Int = 0,
    @Json(name = "width_percent")
    val widthPercent: Double? = null,
    @Json(name = "max_width_percent")
    val maxWidthPercent: Double? = null,
    @Json(name = "ad_params")
    val adParams: Map<String, String> = emptyMap(),
    @Json(name = "owner")
    val owner: String? = null,
    @Json(name = "type_ads")
    val typeAds: String = "default",
    @Json(name = "is_send_to_monitoring")
    val isSendToMonitoring: Boolean = false,
)
