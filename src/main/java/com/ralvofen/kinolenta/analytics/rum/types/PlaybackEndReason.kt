/*
 * Lists the reasons a playback session can end. Each value is written to JSON under its snake_case
 * @Json name, not its Kotlin name.
 */
package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

/**
 * Why a playback session ended: the end_reason of [Event.PlaybackSessionEnd].
 */
enum class PlaybackEndReason {
    /**
     * Moshi's enum adapter uses these names in both directions, so renaming a constant does not
     * change the wire value.
     */
    @Json(name = "user_pause_timeout") UserPauseTimeout,
    @Json(name = "app_background") AppBackground,
    @Json(name = "network_lost") NetworkLost,
    @Json(name = "user_exit") UserExit,
    @Json(name = "user_next") UserNext,
    @Json(name = "completed") Completed,
    @Json(name = "playback_error") PlaybackError,
}
