package ru.alnera.ads.api.data.models.parsers.ads

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A mid-roll pattern; delay is in seconds, as text.
 */
@JsonClass(generateAdapter = true)
data class AdsMidrollsPatternParser(
    @Json(name = "type_finish") val typeFinish: Long,
    @Json(name = "type_start") val typeStart: Long,
    @Json(name = "beat_before_start") val beatBeforeStart: Boolean,
    @Json(name = "confirm_go_to_site") val confirmGoToSite: Boolean,
    @Json(name = "return_to_channel_if_noads") val returnToChannelIfNoads: Boolean,
    @Json(name = "ads_lg_type") val adsLgType: Int,
    @Json(name = "mid_to_end_scte") val midToEndScte: Boolean,
    @Json(name = "delay") val delay: String,
    @Json(name = "ads_after_valvoro") val adsAfterValvoro: Boolean,
    @Json(name = "ads_sequence_mid") val adsSequenceMid: List<Int> = listOf(),
    @Json(name = "disallowed_upid") val disallowedUPID: List<Int> = listOf(),
)
