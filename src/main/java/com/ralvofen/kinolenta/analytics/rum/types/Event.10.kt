package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

// SegmentDownloadEnd carries segment download details and overrides the shared
// event fields of Event:
//   eventName: String
//   eventId: String
//   eventTimeClient: String
//   userId: String?
//   sessionId: String?
//   appVersion: String?
//   applicationCode: String
//   platform: String
//   osVersion: String
//   deviceModel: String
//   networkType: String
//   country: String
sealed class Event {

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

}
