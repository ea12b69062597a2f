/*
 * Pairs a timestamp with one segment's result, request and timings.
 */
package com.dorsaren.core

data class SegmentStat(
    val timestamp: Long,
    val result: SegmentStatResult,
    val request: SegmentRequestData,
    val timings: RequestTimings,
)
