/*
 * Forwards buffer events for a single holder to the controller. Use goes to onBufferUsed. An abort
 * is reported to the abort listener, if one is set, with a context that has no output writer.
 */
package com.dorsaren.core.webview.requests

internal class SegmentBufferStateListener(
    private val impl: RequestsControllerImpl,
    private val holder: SegmentRequestHolder,
) : RequestBufferStateListener {
    override fun onBufferUsed() {
        impl.onBufferUsed(holder)
    }

    override fun onBufferAborted() {
        impl.onAbortedListener?.onRequestAbort(
            RequestContext(
                request = holder.request,
                segmentId = holder.segmentId,
                outputWriter = null,
            ),
        )
    }
}
