package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * A teletarget ad stream of a channel for the listed time zones, one row of `ads_teletarget`.
 */
data class AdsTeletargetData(
    @Json(name = "channel_id")
    val channelId: String,
    @Json(name = "tz")
    val timezone: List<Int> = emptyList(),
    @Json(name = "url")
    val url: String,
)
