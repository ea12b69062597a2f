package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * The region the server took for this user ("region").
 */
data class RegionData(
    @Json(name = "code")
    val code: String,
    @Json(name = "name")
    val name: String = "",
)
