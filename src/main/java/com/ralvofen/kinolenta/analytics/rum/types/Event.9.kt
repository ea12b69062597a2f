package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

// Properties shared by every event variant; QualityChanged carries the playback quality details.
sealed class Event {
    /**
     * Every variant must override all of these. Only userId, sessionId and appVersion may be null;
     * the other fields are non-null and must be supplied when an event is built.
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
    abstract val country: String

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

}
