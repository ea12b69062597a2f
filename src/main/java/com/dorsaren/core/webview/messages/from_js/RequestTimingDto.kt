package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonClass
import com.dorsaren.core.RequestTimings

/**
 * Timing information for a single request.
 */
@JsonClass(generateAdapter = true)
data class RequestTimingDto(
    val req_start: Long,
    val tthave: Long,
    val ttsent: Long,
    val ttfb: Long,
    val ttlb: Long,
    val ttfinish: Long,
) {
    /** Converts this DTO to [RequestTimings]. */
    fun toRequestTimings() = RequestTimings(
        req_start,
        tthave,
        ttsent,
        ttfb,
        ttlb,
        ttfinish,
    )
}
