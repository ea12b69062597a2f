package ru.alnera.ads.api.data.models.parsers.valvoro

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Where the partner's soc-dem data is asked for, and how its keys are renamed (socMap).
 */
@JsonClass(generateAdapter = true)
internal data class DataForSocDemParser(
    @Json(name = "soc_api_url") val socApiUrl: String,
    @Json(name = "bearer_token") val bearerToken: String,
    @Json(name = "soc_map") val socMap: Map<String, String> = mapOf(),
)
