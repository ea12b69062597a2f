/*
 * Holds one info banner as read from JSON. Each property is bound to its JSON key, and fields with
 * defaults keep them when the key is missing. Only id, media_type and tap_area have no default.
 */
package tv.alnera.banners.data.dto.infoBanner

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi uses the InfoImageVideoBannerDtoJsonAdapter class instead of
 * reflecting over fields, so a renamed key or changed default here must also change that adapter.
 */
@JsonClass(generateAdapter = true)
internal data class InfoImageVideoBannerDto(
    @Json(name = "id") val id: String,
    @Json(name = "description_ru") val description: String = "",
    @Json(name = "title_ru") val title: String = "",
    @Json(name = "image") val imageOrVideoVertical: String? = null,
    @Json(name = "image_horizontal") val imageOrVideoHorizontal: String? = null,
    @Json(name = "button_text") val buttonText: String = "",
    @Json(name = "additional_text")val additionalText: String? = "",
    @Json(name = "show_time")val showTime: Int? = 0,
    @Json(name = "non_skippable") val nonSkippable: Int = 0,
    @Json(name = "type") val type: String? = null,
    @Json(name = "pack_id") val packId: Long? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "internal_url") val internalUrl: String? = null,
    @Json(name = "media_type") val mediaType: String?,
    @Json(name = "tap_area") val tapArea: Int,
    @Json(name = "playlists") val playlists: List<PlaylistsDto>? = null,
)
