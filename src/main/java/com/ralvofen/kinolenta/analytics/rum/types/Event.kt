/*
 * Defines the closed set of playback and network telemetry events. The @Json annotations give each
 * property the snake_case key Moshi uses for it. Every subclass is a data class that overrides the
 * twelve common properties declared on Event and adds its own event-specific fields. Each subclass
 * defaults eventName to a fixed string equal to one of the companion constants, so callers usually
 * omit it, and the string and the Kotlin type name the same kind of event. Because Event is sealed
 * and all fifteen subclasses sit in this file, a when expression over Event without an else branch
 * must handle each of them.
 */
package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

/**
 * Silences the static-analysis rule on long parameter lists, which every subclass constructor here
 * would trip: the smallest ones, PlayAutostart and PlayTap, already take fifteen parameters, and
 * ApiResponse takes nineteen.
 */
@Suppress("LongParameterList")
sealed class Event {
    abstract val eventId:String
    /**
     * Each subclass gives this a default, but the type still lets a caller pass any other string;
     * because data-class equality includes it, two events that differ only in eventName are not
     * equal.
     */
    abstract val eventName:String
    /**
     * Held as a plain String, so the type imposes no time format; the code that builds the event
     * decides how the client time is written.
     */
    abstract val eventTimeClient:String
    /**
     * userId, sessionId and appVersion are the only nullable common fields, so an event can be
     * built without any of them.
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
     * Its eventName default reads the API_REQUEST constant rather than repeating the literal, so
     * this default follows any change to that constant. requestId, httpMethod and endpoint are
     * non-null here, while the same three are nullable in ApiResponse, so a request event cannot
     * be built without them. For example, ApiRequest(requestId = "r1", httpMethod = "GET",
     * endpoint = "/x", ...) with eventName left out holds eventName "api_request", keyed as
     * event_name.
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
     * All seven response-specific fields are nullable, so one type can describe different
     * outcomes. For example, it can hold httpStatus 500 with errorDomain and errorCode left null,
     * or httpStatus null with an errorDomain and errorCode filled in. requestId, httpMethod and
     * endpoint share their JSON keys with ApiRequest, and durationMs is a Long in milliseconds, as
     * its name and key state.
     */
    data class ApiResponse(
        @Json(name = "request_id")
        val requestId: String?,

        @Json(name = "http_method")
        val httpMethod: String?,

        @Json(name = "endpoint")
        val endpoint: String?,

        @Json(name = "http_status")
        val httpStatus: Int?,

        @Json(name = "error_domain")
        val errorDomain: String?,

        @Json(name = "error_code")
        val errorCode: String?,

        @Json(name = "duration_ms")
        val durationMs: Long?,

        @Json(name = "event_name")
        override val eventName: String = "api_response",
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
        override val country: String
    ) : Event()

    /**
     * Adds durationMs, a Long, to the fields of BufferingStart; both carry positionMs as an Int.
     * The playback_session_id, content_id and episode_id keys are shared with the other playback
     * events below.
     */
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

    /**
     * Has the same identifying fields as BufferingEnd but no durationMs; its position is an Int,
     * and any of its four specific fields may be null.
     */
    data class BufferingStart(
        @Json(name = "playback_session_id") val playbackSessionId: String?,
        @Json(name = "content_id") val contentId: String?,
        @Json(name = "episode_id") val episodeId: String?,
        @Json(name = "position_ms") val positionMs: Int?,

        @Json(name = "event_name") override val eventName: String = "buffering_start",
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
     * Carries one measurement, durationMs, beside the three nullable playback identifiers; nothing
     * in the type ties it to a particular starting point.
     */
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

    /**
     * Has the same three nullable fields as PlayTap and differs only in its eventName default and
     * its Kotlin type. Generated data-class equality checks the class first, so a PlayAutostart
     * never equals a PlayTap with the same values.
     */
    data class PlayAutostart(
        @Json(name = "playback_session_id") val playbackSessionId: String?,
        @Json(name = "content_id") val contentId: String?,
        @Json(name = "episode_id") val episodeId: String?,
        @Json(name = "event_name") override val eventName: String = "play_autostart",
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

    /**
     * Its three event-specific fields are all nullable identifiers, so a tap can be recorded
     * before a playback session or episode is known.
     */
    data class PlayTap(
        @Json(name = "playback_session_id") val playbackSessionId: String?,
        @Json(name = "content_id") val contentId: String?,
        @Json(name = "episode_id") val episodeId: String?,
        @Json(name = "event_name") override val eventName: String = "play_tap",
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

    /**
     * Ошибка воспроизведения.
     */
    data class PlaybackError(
        @Json(name = "playback_session_id") val playbackSessionId: String?,
        @Json(name = "content_id") val contentId: String?,
        @Json(name = "episode_id") val episodeId: String?,
        @Json(name = "error_code") val errorCode: String?,
        @Json(name = "error_domain") val errorDomain: String?,
        @Json(name = "position_ms") val positionMs: Long?,
        // common fields
        @Json(name = "event_name") override val eventName: String = "playback_error",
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

    /**
     * endReason is the only non-null event-specific field here, so every construction must supply
     * a PlaybackEndReason. watchTimeMs and bufferingMs are nullable Longs and may be left out
     * independently.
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

    /**
     * Both the numeric bitrate in kbps and the text label are nullable, so a change can be
     * reported with only one of them. For example, selectedBitrateKbps = 2500 with
     * selectedQualityLabel = null is a valid instance. playerVariant is a free-form nullable
     * string.
     */
    data class QualityChanged(
        @Json(name = "playback_session_id")
        val playbackSessionId: String?,
        @Json(name = "content_id")
        val contentId: String?,
        @Json(name = "episode_id")
        val episodeId: String?,
        @Json(name = "selected_bitrate_kbps")
        val selectedBitrateKbps: Int?,
        @Json(name = "selected_quality_label")
        val selectedQualityLabel: String?,
        @Json(name = "player_variant")
        val playerVariant: String?,
        @Json(name = "event_name")
        override val eventName: String = "quality_changed",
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
    ) : Event()

    /**
     * Holds the widest set of download details: request and segment identifiers, the segment's
     * index and duration, the HTTP status, bytesLoaded as a Long and durationMs. Here
     * segmentDurationMs is an Int, while SegmentDownloadStart and SegmentDownloadError declare it
     * as a Long, so moving values between these types needs a conversion.
     */
    data class SegmentDownloadEnd(
        @Json(name = "playback_session_id") val playbackSessionId: String?,
        @Json(name = "content_id") val contentId: String?,
        @Json(name = "episode_id") val episodeId: String?,
        @Json(name = "request_id") val requestId: String?,
        @Json(name = "segment_id") val segmentId: String?,
        @Json(name = "segment_index") val segmentIndex: Int?,
        @Json(name = "segment_duration_ms") val segmentDurationMs: Int?,
        @Json(name = "http_status") val httpStatus: Int?,
        @Json(name = "bytes_loaded") val bytesLoaded: Long?,
        @Json(name = "duration_ms") val durationMs: Long?,

        @Json(name = "event_name") override val eventName: String = "segment_download_end",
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
    ): Event()

    /**
     * Carries httpStatus together with errorCode and errorDomain, all nullable, so an error can be
     * reported with a status, with error codes, or with both. It has no bytesLoaded or durationMs,
     * unlike SegmentDownloadEnd.
     */
    data class SegmentDownloadError(
        @Json(name = "playback_session_id") val playbackSessionId: String?,
        @Json(name = "content_id") val contentId: String?,
        @Json(name = "episode_id") val episodeId: String?,
        @Json(name = "request_id") val requestId: String?,
        @Json(name = "segment_id") val segmentId: String?,
        @Json(name = "segment_index") val segmentIndex: Int?,
        @Json(name = "segment_duration_ms") val segmentDurationMs: Long?,
        @Json(name = "http_status") val httpStatus: Int?,
        @Json(name = "error_code") val errorCode: String?,
        @Json(name = "error_domain") val errorDomain: String?,
        @Json(name = "event_name") override val eventName: String = "segment_download_error",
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
    ): Event()

    /**
     * Event for the start of a playback segment download.
     */
    data class SegmentDownloadStart(
        @Json(name = "playback_session_id") val playbackSessionId: String?,
        @Json(name = "content_id") val contentId: String?,
        @Json(name = "episode_id") val episodeId: String?,
        @Json(name = "request_id") val requestId: String?,
        @Json(name = "segment_id") val segmentId: String?,
        @Json(name = "segment_index") val segmentIndex: Int?,
        @Json(name = "segment_duration_ms") val segmentDurationMs: Long?,

        // Base properties
        @Json(name = "event_name") override val eventName: String = "segment_download_start",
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

    /**
     * This is the only subclass whose playbackSessionId and contentId are non-null, so those two
     * must always be supplied here, even though the other playback events accept null. cdnProvider
     * and requestId stay nullable, and durationMs holds the measured time.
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

    /**
     * Has the same identifiers and cdnProvider as VideoFirstByte but no durationMs, and here
     * playbackSessionId and contentId are nullable.
     */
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

    /**
     * Holds one constant per subclass, each equal to that subclass's eventName default. Only
     * ApiRequest reads its constant; the other fourteen repeat the literal, so renaming an event
     * key means editing both the constant and the matching default.
     */
    companion object {
        const val API_REQUEST = "api_request"
        // Matches the literal default in ApiResponse; the two are not linked by the compiler, so
        // they must be kept equal by hand.
        const val API_RESPONSE = "api_response"
        const val BUFFERING_END = "buffering_end"
        const val BUFFERING_START = "buffering_start"
        const val FIRST_FRAME_RENDERED = "first_frame_rendered"
        const val PLAYBACK_ERROR = "playback_error"
        // Matches PlaybackSessionEnd's default, the event that carries the required endReason.
        const val PLAYBACK_SESSION_END = "playback_session_end"
        const val PLAY_AUTOSTART = "play_autostart"
        const val PLAY_TAP = "play_tap"
        const val QUALITY_CHANGED = "quality_changed"
        const val SEGMENT_DOWNLOAD_END = "segment_download_end"
        const val SEGMENT_DOWNLOAD_ERROR = "segment_download_error"
        // Matches SegmentDownloadStart's default; the related end and error keys differ only in
        // their last word.
        const val SEGMENT_DOWNLOAD_START = "segment_download_start"
        const val VIDEO_FIRST_BYTE = "video_first_byte"
        const val VIDEO_REQUEST_START = "video_request_start"
    }
}
