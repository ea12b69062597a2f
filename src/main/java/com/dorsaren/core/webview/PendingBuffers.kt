/*
 * Gathers incoming data into one SegmentBuffer per segment id, creating it on the first write;
 * both methods lock the instance, so a take never overlaps a write.
 */
package com.dorsaren.core.webview

import com.dorsaren.core.SegmentId
import com.dorsaren.core.webview.segment_buffer.ReadAbortException
import com.dorsaren.core.webview.segment_buffer.SegmentBuffer
import com.dorsaren.core.webview.segment_buffer.SegmentBufferFactory
import okio.BufferedSource

internal class PendingBuffers(
  private val segmentBufferFactory: SegmentBufferFactory,
) {
  private val buffers = HashMap<SegmentId, SegmentBuffer>()

  @Synchronized
  fun takeSegmentBuffer(segmentId: SegmentId): SegmentBuffer? {
    // Returns null if nothing was written for this id or it was already taken; a later write for
    // the id starts a fresh buffer.
    return buffers.remove(segmentId)
  }

  @Synchronized
  @Throws(ReadAbortException::class)
  fun write(segmentId: SegmentId, data: BufferedSource) {
    var segmentBuffer = buffers[segmentId]

    if (segmentBuffer == null) {
      segmentBuffer = segmentBufferFactory.create(segmentId)
      buffers[segmentId] = segmentBuffer
    }

    segmentBuffer.write(data)
  }
}
