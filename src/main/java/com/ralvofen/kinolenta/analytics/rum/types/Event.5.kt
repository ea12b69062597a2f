package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

sealed class Event {
    abstract val eventId: String
    /**
     * Subclasses give this a default, such as "first_frame_rendered", so callers normally leave it
     * out.
     */
    abstract val eventName: String
    abstract val eventTimeClient: String
    /**
     * Nullable fields; Moshi's default writer drops null values from the JSON instead of writing
     * null.
     */
    abstract val userId: String?
    abstract val sessionId: String?

    // app
    abstract val appVersion: String?
    abstract val applicationCode: String
    abstract val platform: String

    // device
    abstract val osVersion: String
    abstract val deviceModel: String

    // network and region
    abstract val networkType: String
    abstract val country: String

    // Reported when the first video frame of a playback session is rendered.
    data class FirstFrameRendered(
        @Json(name = "playback_session_id") val playbackSessionId: String?,
        @Json(name = "content_id") val contentId: String?,
        @Json(name = "episode_id") val episodeId: String?,
        @Json(name = "duration_ms") val durationMs: Long?,
        @Json(name = "event_name") override val eventName: String = "first_frame_rendered",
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
