/*
 * Defines a delayed milestone keyed per segment id, whose start timestamp defaults to zero.
 */
package com.dorsaren.core.metrics.milestones

import com.dorsaren.core.SegmentId

internal class SegmentOpenToDownloadMilestone(
    private val segmentId: SegmentId,
    override val timestamp: Long = 0L,
) : DelayedTimeMilestone {

    override val key: String get() = "Segment.Open.Download.$segmentId"
}
