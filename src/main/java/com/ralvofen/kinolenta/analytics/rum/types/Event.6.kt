package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

// Base type for analytics events; every subtype carries the common client and
// session fields declared below.
sealed class Event {
    /**
     * PlayAutostart and PlayTap share the same property set, so in the JSON this name is the only
     * field that tells the two apart.
     */
    abstract val eventName: String
    abstract val eventId: String
    /**
     * Kept as a plain string, so nothing here enforces any time format.
     */
    abstract val eventTimeClient: String
    /**
     * Among the common fields only userId, sessionId and appVersion may be null; every other one
     * must always be supplied.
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
     * Same fields as PlayTap except the default eventName. Because eventName is a constructor
     * parameter, a caller can still pass a different name.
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

}
