package com.dorsaren.core

/**
 * As a data class, two requests are equal only when all seven fields match.
 */
data class SegmentRequestData(
    /**
     * url of media list with this segment,
     */
    val url: String,
    /**
     * url of this segment
     */
    val uri: String,
    val quality: SegmentQuality,
    val type: SegmentType,
    val duration: Long,
    val bufferSize: Float,
    val timeout: Long,
)
