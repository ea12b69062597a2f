/*
 * Holds one segment statistics record as read from JSON and turns it into the core
 * SegmentStatResult, converting the numeric mode into a PeeringMode constant.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonClass
import com.dorsaren.core.PeeringMode
import com.dorsaren.core.SegmentStatResult

@JsonClass(generateAdapter = true)
data class SegmentStatResultDto(
    val segmentId: String,
    val sourceId: String,
    val targetId: String = "",
    val waitTimeout: Long,
    val downloadTimeout: Long,
    val size: Long,
    val connected: Boolean,
    val mode: Int,
) {
    fun toSegmentStatResult() = SegmentStatResult(
        segmentId = segmentId,
        sourceId = sourceId,
        targetId = targetId,
        waitTimeout = waitTimeout,
        downloadTimeout = downloadTimeout,
        size = size,
        connected = connected,
        mode = PeeringMode.values()[mode.coerceIn(PeeringMode.values().indices)]
    )
}
