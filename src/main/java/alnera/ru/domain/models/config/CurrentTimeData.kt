package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * The server's time (epoch seconds) and the time zone it was asked for ("current_time").
 */
data class CurrentTimeData(
    @Json(name = "time")
    val time: String,
    @Json(name = "timezone")
    val timezone: String,
)
