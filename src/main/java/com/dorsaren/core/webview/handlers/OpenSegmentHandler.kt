/*
 * Completes a pending segment-open call once a resolve result arrives carrying a segment id. The
 * suspended caller's continuation, taken from the message context, is resumed in one of two ways.
 * It fails if the id is already registered. Otherwise it gets a response whose body streams from
 * that segment's buffer. The buffer is taken from the pending buffers if one was prepared earlier,
 * otherwise a new one is created. It is stored in the requests holder, where the download and
 * close handlers look it up by the same id.
 */
package com.dorsaren.core.webview.handlers

import com.dorsaren.core.internal.RequestInternal
import com.dorsaren.core.internal.ResponseInternal
import com.dorsaren.core.metrics.TimeMilestoneMeasurer
import com.dorsaren.core.metrics.milestones.SegmentOpenToDownloadMilestone
import com.dorsaren.core.utils.Log
import com.dorsaren.core.webview.PendingBuffers
import com.dorsaren.core.webview.RequestsHolder
import com.dorsaren.core.webview.messages.SendMessageContext
import com.dorsaren.core.webview.params.SegmentOpenResolveResult
import com.dorsaren.core.webview.segment_buffer.SegmentBufferFactory
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class OpenSegmentHandler(
    private val requestHolder: RequestsHolder,
    private val pendingBuffers: PendingBuffers,
    private val segmentBufferFactory: SegmentBufferFactory,
    private val timeMilestoneMeasurer: TimeMilestoneMeasurer
) : BaseResolveHandler<SegmentOpenResolveResult>(SegmentOpenResolveResult::class) {
    override suspend fun doHandle(context: SendMessageContext, result: SegmentOpenResolveResult) {
        with(context.params as OpenSegmentParams) {
            val segmentId = result.segmentId
            // A second open with the same id is rejected so the existing holder and buffer are not
            // replaced, and the caller's suspended call fails with IllegalStateException.
            if (requestHolder.contains(segmentId)) {
                Log.e("request holder already contains segmentId:$segmentId")
                val resultException = IllegalStateException("Already has request with segmentId:$segmentId")
                context.continuation.resumeWithException(resultException)
                return
            }
            val buffer = pendingBuffers.takeSegmentBuffer(segmentId) ?: segmentBufferFactory.create(segmentId)
            val response = ResponseInternal(request.uri, buffer.inputStream())
            val holder = RequestsHolder.SegmentRequestHolder(request, segmentId, buffer)

            timeMilestoneMeasurer.startMeasure(
                SegmentOpenToDownloadMilestone(segmentId, sendOpenSegmentTimestamp)
            )
            // The holder is registered before resuming, so it is already in place when the caller
            // receives the response and starts reading.
            requestHolder.put(segmentId, holder)
            context.continuation.resume(response)
        }
    }

    class OpenSegmentParams(val request: RequestInternal, val sendOpenSegmentTimestamp: Long)
}
