package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

/**
 * Base for every analytics event. Because it is sealed, all subtypes must sit in this package and
 * module, and each must supply the shared identity and device fields below.
 */
sealed class Event {
    abstract val eventId: String
    abstract val eventName: String
    /**
     * Client-side time is kept as text, and nothing here checks its format.
     */
    abstract val eventTimeClient: String

    /**
     * User, session and app version may be null; the other shared fields are required.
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
     * eventName has a default but comes before required parameters, so callers that rely on the
     * default must pass the later fields by name.
     */
    data class VideoFirstByte(
        @Json(name = "playback_session_id") val playbackSessionId: String,
        @Json(name = "content_id") val contentId: String,
        @Json(name = "episode_id") val episodeId: String?,
        @Json(name = "request_id") val requestId: String?,
        @Json(name = "cdn_provider") val cdnProvider: String?,
        @Json(name = "duration_ms") val durationMs: Long?,

        @Json(name = "event_name") override val eventName: String = "video_first_byte",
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
