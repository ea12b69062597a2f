package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * A channel of a subscription pack, one row of `packs_channels`.
 */
data class PacksChannelData(
    @Json(name = "pack_id")
    val packId: String,
    @Json(name = "address")
    val address: String = "",
    @Json(name = "channel_id")
    val channelId: String,
    @Json(name = "image")
    val image: String? = null,
    @Json(name = "name_en")
    val nameEn: String = "",
    @Json(name = "name_ru")
    val nameRu: String = "",
)
