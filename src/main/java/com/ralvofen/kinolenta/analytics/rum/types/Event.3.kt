package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

/**
 * Sealed, so every subtype must be declared in this package and module, and a when over Event
 * needs no else branch.
 */
sealed class Event {

    /**
     * Each subtype gives this a fixed default, as BufferingEnd does with "buffering_end", so
     * callers need not pass it.
     */
    abstract val eventName: String
    abstract val eventId: String
    abstract val eventTimeClient: String
    /**
     * Only userId, sessionId and appVersion may be null; every other shared field must be supplied
     * for each event.
     */
    abstract val userId: String?
    abstract val sessionId: String?
    abstract val appVersion: String?
    abstract val applicationCode: String
    abstract val platform: String
    abstract val osVersion: String
    abstract val deviceModel: String
    abstract val networkType: String
    abstract val country: String

    // Playback event sent when buffering ends, with its session, device and network details.
    data class BufferingEnd(
        @Json(name = "playback_session_id") val playbackSessionId: String?,
        @Json(name = "content_id") val contentId: String?,
        @Json(name = "episode_id") val episodeId: String?,
        @Json(name = "duration_ms") val durationMs: Long?,
        @Json(name = "position_ms") val positionMs: Int?,
        @Json(name = "event_name") override val eventName: String = "buffering_end",
        @Json(name = "event_id") override val eventId: String,
        @Json(name = "event_time_client") override val eventTimeClient: String,
        @Json(name = "user_id") override val userId: String?,
        @Json(name = "session_id") override val sessionId: String?,
        @Json(name = "app_version") override val appVersion: String?,
        @Json(name = "application_code") override val applicationCode: String,
        @Json(name = "platform") override val platform: String,
        @Json(name = "os_version") override val osVersion: String,
        @Json(name = "device_model") override val deviceModel: String,
        @Json(name = "network_type") override val networkType: String,
        @Json(name = "country") override val country: String,
    ) : Event()

}
