package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * Whether playback pauses after inactivityHours without the user, one row of `auto_pause`.
 */
data class AutoPause(
    @Json(name = "id")
    val id: Long = 0L,
    @Json(name = "enabled")
    val enabled: Boolean = false,
    @Json(name = "inactivity_hours")
    val inactivityHours: Long = 0L,
)
