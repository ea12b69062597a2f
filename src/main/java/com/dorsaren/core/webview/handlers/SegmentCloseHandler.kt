/*
 * Handles a segment-close message by closing the buffer registered under the segment id, if there
 * is one, and replies at once with an empty JSON result.
 */
package com.dorsaren.core.webview.handlers

import com.dorsaren.core.webview.EmptyJson
import com.dorsaren.core.webview.RequestsHolder
import com.dorsaren.core.webview.messages.from_js.SegmentCloseParams

internal class SegmentCloseHandler(
    private val requestsHolder: RequestsHolder
) : BaseHandler<SegmentCloseParams>(SegmentCloseParams::class) {
    override suspend fun doHandle(type: String, requestId: String, params: SegmentCloseParams): HandlerResult {
        val requestHolder = requestsHolder.get(params.segmentId)
        // An unknown id is not treated as an error: the ?. calls skip the close and the reply is
        // still sent.
        requestHolder?.segmentBuffer?.tryClose()
        return syncResult(requestId, EmptyJson)
    }
}
