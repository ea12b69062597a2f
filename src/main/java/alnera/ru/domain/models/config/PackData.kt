package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * A subscription pack of the client settings ("packs").
 */
data class PackData(
    @Json(name = "id")
    val id: String = "",
    @Json(name = "identifier")
    val identifier: String = "",
    @Json(name = "name")
    val name: String = "",
    @Json(name = "price")
    val price: String = "",
    @Json(name = "pack_desc")
    val packDesc: String = "",
)
