package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * A subscription pack of the client settings ("packs"): its name, price and period in Russian and
 * English, and the channels it gives the premium quality of.
 */
data class PackData(
    @Json(name = "id")
    val packId: String = "",
    @Json(name = "identifier")
    val identifier: String = "",
    @Json(name = "name")
    val name: String = "",
    @Json(name = "name_en")
    val nameEn: String = "",
    @Json(name = "price")
    val price: String = "",
    @Json(name = "duration")
    val duration: String = "",
    @Json(name = "duration_en")
    val durationEn: String = "",
    @Json(name = "pack_desc")
    val packDesc: String = "",
    @Json(name = "channels")
    val channels: List<PacksChannelData> = emptyList(),
) {
    /** The English name where there is one and Russian is not asked for. */
    fun getName(isRussian: Boolean): String = if (isRussian || nameEn.isEmpty()) name else nameEn

    fun getDuration(isRussian: Boolean): String = if (isRussian || durationEn.isEmpty()) duration else durationEn
}
