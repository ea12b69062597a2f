package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * Global ad settings ("ads_global"): how long the pre-roll waits for the programme guide, and
 * whether the first pre-roll is skipped.
 */
data class AdsGlobalData(
    @Json(name = "preroll")
    val preroll: Preroll = Preroll(),
) {
    data class Preroll(
        @Json(name = "epg_timer")
        val epgTimer: Long = 0L,
        @Json(name = "skip_first")
        val skipFirst: Boolean = false,
    )
}
