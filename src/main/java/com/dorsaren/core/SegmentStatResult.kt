package com.dorsaren.core

/**
 * Segment, source and target ids are plain strings here rather than SegmentId; equality compares
 * every field.
 */
data class SegmentStatResult(
    val segmentId: String,
    val sourceId: String,
    val targetId: String,
    /**
     * Time spent on waiting free stream from target peer.
     */
    val waitTimeout: Long,
    /**
     * Time spent on downloading segment.
     */
    val downloadTimeout: Long,

    /**
     * Amount of downloaded data from the source.
     */
    val size: Long,
    /**
     * If source peer still connected when segment was fully downloaded.
     */
    val connected: Boolean,
    val mode: PeeringMode,
)
