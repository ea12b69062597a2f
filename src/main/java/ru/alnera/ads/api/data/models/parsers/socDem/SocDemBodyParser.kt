package ru.alnera.ads.api.data.models.parsers.socDem

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The soc-dem server's answer: the viewer id, the recheck flag as sent, and the demographics.
 */
@JsonClass(generateAdapter = true)
data class SocDemBodyParser(
    @Json(name = "mh_vtr_id") val mhVtrId: String,
    @Json(name = "recheck_on_channel_change") val recheckOnChannelChange: Any? = null,
    @Json(name = "socio_demographics") val socioDemographics: List<Map<String, String>>? = null,
)
