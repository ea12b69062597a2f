/*
 * Creates the buffer for a segment. Every call builds a new SyncSegmentBuffer bound to the shared
 * close listener. When debug logging is on, it also logs the segment id and the concrete buffer
 * type.
 */
package com.dorsaren.core.webview.segment_buffer

import com.dorsaren.core.SegmentId
import com.dorsaren.core.metrics.TimeMilestoneMeasurer
import com.dorsaren.core.utils.Log
import com.dorsaren.core.webview.OnBufferCloseListener
import datobfuscated.logging.LogTextFormatter

internal class SegmentBufferFactory(
    private val onBufferCloseListener: OnBufferCloseListener,
    private val timeMilestoneMeasurer: TimeMilestoneMeasurer,
) {
    private fun getBufferRelease(id: SegmentId): SegmentBuffer {
        return SyncSegmentBuffer(id, onBufferCloseListener)
    }

    fun create(segmentId: SegmentId): SegmentBuffer {
        return getBufferRelease(segmentId).also {
            val log = Log
            // The message is built only when debug logging is enabled, so other runs cost just the
            // flag check.
            if (log.isDebugEnabled) {
                val prefix = LogTextFormatter.prefix(log)
                val message = "create buffer. SegmentId:$segmentId type:${it::class.java.simpleName}"
                android.util.Log.d(
                    "TLPRT_ANDRD",
                    LogTextFormatter.join(Thread.currentThread().name, ' ', prefix, ": ", message)
                )
            }
        }
    }
}
