/*
 * Holds one internal video banner decoded from JSON, with each property bound to its snake_case
 * key. Only packId, url and channelId have defaults (null), so they are the only keys a payload
 * may omit; every other key must be present.
 */
package tv.alnera.banners.data.dto.adsInternalVideoBanner

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi loads the AdsInternalBannerDtoJsonAdapter class by name instead
 * of reflecting over this class.
 */
@JsonClass(generateAdapter = true)
internal data class AdsInternalBannerDto(
    @Json(name = "id") val id: Int,
    @Json(name = "description") val description: String,
    @Json(name = "title") val title: String,
    @Json(name = "content_vertical") val contentVertical: String,
    @Json(name = "content_horizontal") val contentHorizontal: String,
    @Json(name = "button_text") val buttonText: String,
    @Json(name = "additional_text") val additionalText: String,
    @Json(name = "show_time") val showTime: Int,
    @Json(name = "non_skippable") val nonSkippable: Int,
    @Json(name = "type") val type: String,
    @Json(name = "content_type") val mediaType: String,
    @Json(name = "pack_id") val packId: Long? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "channel_id") val channelId: Long? = null,
    @Json(name = "tap_area") val tapArea: Int
)
