package com.ralvofen.kinolenta.analytics.rum.types

import com.squareup.moshi.Json

/*
 * Base of all analytics RUM events. ApiResponse carries the fields of one
 * API response record and supplies the shared event properties.
 */
@Suppress("LongParameterList")
sealed class Event {

    /**
     * Every event must carry a name, an id and a client timestamp; the timestamp is a plain
     * String, so its format is not checked here.
     */
    abstract val eventName: String
    abstract val eventId: String
    abstract val eventTimeClient: String

    /**
     * These three may be null on any event, unlike the device and application fields below, which
     * are always required.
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
     * All response fields are nullable and may be absent. eventName defaults to "api_response",
     * but a caller can still pass another value.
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
}
