package com.dorsaren.core.webview.handlers

import com.dorsaren.core.webview.JsMessage
import com.dorsaren.core.webview.segment_buffer.ReadAbortException

interface Handler {
    /**
     * Suspends until the message is handled; ReadAbortException propagates to the caller.
     */
    @Throws(ReadAbortException::class)
    suspend fun invoke(message: JsMessage): HandlerResult
}
