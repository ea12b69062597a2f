package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

/**
 * Each subclass overrides these shared fields with the same snake_case Json names, so every event
 * serializes with one common set of keys.
 */
sealed class Event {

    abstract val eventName: String

    abstract val eventId: String

    abstract val eventTimeClient: String

    /**
     * Among the shared fields, only userId, sessionId and appVersion may be null.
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

    /**
     * Because eventName has a default but is followed by required parameters, callers must pass
     * the later arguments by name to skip it.
     */
    data class PlaybackSessionEnd(
        @Json(name = "playback_session_id") val playbackSessionId: String?,
        @Json(name = "content_id") val contentId: String?,
        @Json(name = "episode_id") val episodeId: String?,
        @Json(name = "watch_time_ms") val watchTimeMs: Long?,
        @Json(name = "buffering_ms") val bufferingMs: Long?,
        @Json(name = "end_reason") val endReason: PlaybackEndReason,
        @Json(name = "event_name") override val eventName: String = "playback_session_end",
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
        @Json(name = "country") override val country: String
    ) : Event()

}
