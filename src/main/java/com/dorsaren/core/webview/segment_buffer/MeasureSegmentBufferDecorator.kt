/*
 * Wraps another SegmentBuffer for one segment and forwards every call to it unchanged. The one
 * exception is inputStream, which returns the wrapped stream inside a MeasuredInputStream that
 * also receives this decorator. The segment id and a ReadWriteMilestone built from it are kept as
 * public fields.
 */
package com.dorsaren.core.webview.segment_buffer

import com.dorsaren.core.SegmentId
import com.dorsaren.core.metrics.TimeMilestoneMeasurer
import datobfuscated.measure.MeasuredInputStream
import datobfuscated.measure.ReadWriteMilestone
import okio.BufferedSource
import java.io.InputStream

internal class MeasureSegmentBufferDecorator(
    val segmentId: SegmentId,
    private val realSegmentBuffer: SegmentBuffer,
    val timeMilestoneMeasurer: TimeMilestoneMeasurer,
) : SegmentBuffer {

    val readWriteMilestone = ReadWriteMilestone(segmentId)

    override val source: BufferedSource
        get() = realSegmentBuffer.source

    override fun inputStream(): InputStream {
        // Reads through this stream are the only path here that is wrapped for measurement; source
        // hands out the wrapped buffer's source directly.
        return MeasuredInputStream(this, realSegmentBuffer.inputStream())
    }

    override fun write(source: BufferedSource): Long {
        return realSegmentBuffer.write(source)
    }

    override fun writeError(ex: Exception) {
        realSegmentBuffer.writeError(ex)
    }

    override fun size(): Long {
        return realSegmentBuffer.size()
    }

    override fun tryClose() {
        realSegmentBuffer.tryClose()
    }

    override fun release() {
        realSegmentBuffer.release()
    }
}
