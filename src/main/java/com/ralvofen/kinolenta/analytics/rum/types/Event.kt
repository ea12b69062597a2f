package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

/**
 * Sealed, so every subtype is known at compile time and a `when` over Event can be exhaustive. The
 * base properties carry no JSON names; each subtype's overrides supply the snake_case keys.
 */
sealed class Event {
    abstract val eventId:String
    abstract val eventName:String
    abstract val eventTimeClient:String
    /**
     * Only userId, sessionId and appVersion may be null; every other common field must always be
     * set.
     */
    abstract val userId:String?
    abstract val sessionId:String?
    abstract val appVersion:String?
    abstract val applicationCode:String
    abstract val platform:String
    abstract val osVersion:String
    abstract val deviceModel:String
    abstract val networkType:String
    abstract val country:String

    /**
     * eventName defaults to API_REQUEST, but it sits between required parameters, so callers that
     * omit it must use named arguments.
     */
    data class ApiRequest(
        @Json(name = "request_id") val requestId: String,
        @Json(name = "http_method") val httpMethod: String,
        @Json(name = "endpoint") val endpoint: String,
        @Json(name = "event_name") override val eventName: String = API_REQUEST,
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

    /**
     * These are the wire values for event_name.
     */
    companion object {
        const val API_REQUEST = "api_request"
        const val API_RESPONSE = "api_response"
        const val BUFFERING_END = "buffering_end"
        const val BUFFERING_START = "buffering_start"
        const val FIRST_FRAME_RENDERED = "first_frame_rendered"
        const val PLAYBACK_ERROR = "playback_error"
        const val PLAYBACK_SESSION_END = "playback_session_end"
        const val PLAY_AUTOSTART = "play_autostart"
        const val PLAY_TAP = "play_tap"
        const val QUALITY_CHANGED = "quality_changed"
        const val SEGMENT_DOWNLOAD_END = "segment_download_end"
        const val SEGMENT_DOWNLOAD_ERROR = "segment_download_error"
        const val SEGMENT_DOWNLOAD_START = "segment_download_start"
        const val VIDEO_FIRST_BYTE = "video_first_byte"
        const val VIDEO_REQUEST_START = "video_request_start"
    }
}
