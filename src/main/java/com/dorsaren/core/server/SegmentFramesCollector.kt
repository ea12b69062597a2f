/*
 * Reassembles segment data from incoming WebSocket frames and routes each finished segment onward.
 * Each frame starts with five metadata bytes, from which the segment id and the flags byte at
 * index 4 are read, and the rest is appended to a per-segment buffer. When a frame carries the
 * last-frame flag, the whole buffer goes to the waiting request buffer if one exists, otherwise to
 * the pending buffers, and the partial data is dropped.
 */
package com.dorsaren.core.server

import com.dorsaren.core.SegmentId
import com.dorsaren.core.utils.Log
import com.dorsaren.core.utils.detailedMessage
import com.dorsaren.core.webview.PendingBuffers
import com.dorsaren.core.webview.RequestsHolder
import com.dorsaren.core.webview.segment_buffer.ReadAbortException
import io.ktor.websocket.Frame
import java.io.IOException
import okio.Buffer

internal class SegmentFramesCollector(
    private val requestsHolder: RequestsHolder,
    private val pendingBuffers: PendingBuffers,
) {

    /**
     * Holds partly received segments, keyed by segment id, until their last frame arrives.
     */
    private val segmentsData = HashMap<SegmentId, Buffer>()

    fun collect(value: Frame) {
        // Any failure, including a too-short frame, is logged and swallowed so one bad frame does
        // not stop the caller's collection loop.
        try {
            collectInternal(value)
        } catch (e: Exception) {
            android.util.Log.e("TLPRT_ANDRD", "${Log.getName(Throwable())} ${e.detailedMessage()}")
        }
    }

    /**
     * Synchronized because the map is a plain HashMap that frames for different segments share.
     */
    @Synchronized
    @Throws(IOException::class)
    private fun collectInternal(frame: Frame) {
        // A frame smaller than the five metadata bytes is rejected before any byte is read.
        require(frame.data.size >= METADATA_BYTES_COUNT) { "Size of frame cant be smaller than $METADATA_BYTES_COUNT" }
        val segmentId = SegmentId.createFromBigArray(frame.data)

        if (Log.isDebugEnabled) {
            val name = Log.getName(Throwable())
            android.util.Log.d(
                "TLPRT_ANDRD",
                "${Thread.currentThread().name} $name: Collect frame for segmentId:$segmentId size:${frame.data.size}"
            )
        }

        val flags = FrameFlags(frame.data[4])
        // A 105-byte frame appends its last 100 bytes to the segment's buffer, creating the buffer
        // on the segment's first frame.
        val buffer = segmentsData.getOrPut(segmentId) { Buffer() }
            .apply { write(frame.data, METADATA_BYTES_COUNT, frame.data.size - METADATA_BYTES_COUNT) }
        if (flags.isLastFrame) {
            try {
                pushSegmentData(segmentId, buffer)
            } finally {
                // Removed even if pushing fails, so a failed segment does not leave stale data for
                // a later one with the same id.
                segmentsData.remove(segmentId)
            }
        }
    }

    @Throws(ReadAbortException::class)
    private fun pushSegmentData(id: SegmentId, buffer: Buffer) {
        // With no active request, the finished data is parked in the pending buffers.
        val requestBuffer = requestsHolder.getRequestBuffer(id)
        if (requestBuffer == null) {
            pendingBuffers.write(id, buffer)
        } else {
            requestBuffer.write(buffer)
        }
    }

    companion object {

        private const val METADATA_BYTES_COUNT = 5
    }
}
