package com.dorsaren.core.metrics.milestones

import android.net.Uri

import com.dorsaren.core.SegmentId

/**
 * A measured span; milestones with the same key are one span.
 */
internal interface TimeMilestone {
    val key: String
}

/**
 * A milestone whose start lies in the past, at [timestamp].
 */
internal interface DelayedTimeMilestone : TimeMilestone {
    val timestamp: Long
}

internal class SegmentOpenMilestone(private val uri: Uri) : TimeMilestone {
    override val key: String get() = "Segment.Open.$uri"
}

internal class SegmentWebSocketSendMilestone(private val segmentId: SegmentId) : TimeMilestone {
    override val key: String get() = "Segment.WebSocket.Send.$segmentId"
}
