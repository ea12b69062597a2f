package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

/**
 * Sealed, so every event type is declared in this file and a `when` over Event must cover each
 * one.
 */
sealed class Event {
    /**
     * Subclasses give this a default, such as "video_request_start", which is serialized as
     * event_name.
     */
    abstract val eventName: String
    abstract val eventId: String
    abstract val eventTimeClient: String
    abstract val userId: String?
    abstract val sessionId: String?
    abstract val appVersion: String?
    abstract val applicationCode: String
    abstract val platform: String
    abstract val osVersion: String
    abstract val deviceModel: String
    abstract val networkType: String
    /**
     * Nullable here, but a subclass may narrow it: VideoRequestStart requires a non-null country.
     */
    abstract val country: String?

    data class VideoRequestStart(
        @Json(name = "playback_session_id")
        val playbackSessionId: String?,

        @Json(name = "content_id")
        val contentId: String?,

        @Json(name = "episode_id")
        val episodeId: String?,

        @Json(name = "request_id")
        val requestId: String?,

        @Json(name = "cdn_provider")
        val cdnProvider: String?,

        @Json(name = "event_name")
        override val eventName: String = "video_request_start",
        @Json(name = "event_id")
        override val eventId: String,
        @Json(name = "event_time_client")
        override val eventTimeClient: String,
        @Json(name = "user_id")
        override val userId: String?,
        @Json(name = "session_id")
        override val sessionId: String?,
        @Json(name = "app_version")
        override val appVersion: String?,
        @Json(name = "application_code")
        override val applicationCode: String,
        @Json(name = "platform")
        override val platform: String,
        @Json(name = "os_version")
        override val osVersion: String,
        @Json(name = "device_model")
        override val deviceModel: String,
        @Json(name = "network_type")
        override val networkType: String,
        @Json(name = "country")
        override val country: String,
    ): Event()

}
