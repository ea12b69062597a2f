package com.dorsaren.core.webview

import com.dorsaren.core.SegmentId
import com.dorsaren.core.internal.RequestInternal
import com.dorsaren.core.webview.segment_buffer.SegmentBuffer

import java.util.concurrent.ConcurrentHashMap

/**
 * The player's segment requests that the page has opened, by segment id, each with the buffer
 * that the player reads.
 */
internal class RequestsHolder {

    class SegmentRequestHolder(
        val request: RequestInternal,
        val segmentId: SegmentId,
        val segmentBuffer: SegmentBuffer,
    )

    private val requests = ConcurrentHashMap<SegmentId, SegmentRequestHolder>()

    fun put(segmentId: SegmentId, holder: SegmentRequestHolder) {
        requests[segmentId] = holder
    }

    fun get(segmentId: SegmentId): SegmentRequestHolder? = requests[segmentId]

    fun contains(segmentId: SegmentId): Boolean = requests.containsKey(segmentId)

    fun remove(segmentId: SegmentId) {
        requests.remove(segmentId)
    }

    fun getRequestBuffer(segmentId: SegmentId): SegmentBuffer? = requests[segmentId]?.segmentBuffer

    /**
     * The player's headers for the segment, or none when the id is unknown.
     */
    fun getRequestHeaders(segmentId: SegmentId): Map<String, String> = requests[segmentId]?.request?.headers.orEmpty()

    fun countRequests(): Int = requests.size

    /**
     * Releases every buffer, so that players still reading them stop, and forgets the requests.
     */
    fun clear() {
        requests.values.forEach { it.segmentBuffer.release() }
        requests.clear()
    }
}
