/*
 * Moshi model of the global ads settings, holding only the two pre-roll timers under the preroll
 * key; both are required.
 */
package ru.alnera.ads.api.data.models.parsers.ads

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdsGlobalParser(
    @Json(name = "preroll") val preroll: Preroll,
) {
    @JsonClass(generateAdapter = true)
    data class Preroll(
        @Json(name = "epg_timer") val epgTimer: Long,
        @Json(name = "preroll_counter_timer") val prerollCounterTimer: Long,
    )
}
