/*
 * Moshi model of one TVIS entry of the partner data: its id, page url and product.
 */
package ru.alnera.ads.api.data.models.parsers.valvoro

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class TvisParser(
    @Json(name = "tvis_id") val tvisId: Int,
    @Json(name = "tvis_url") val tvisUrl: String,
    @Json(name = "product") val product: String,
)
