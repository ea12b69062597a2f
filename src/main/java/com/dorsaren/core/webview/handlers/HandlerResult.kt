/*
 * Models the outcome of handling one message, tied to the request id it answers: an error message,
 * one immediate reply, a flow of replies, or no reply.
 */
package com.dorsaren.core.webview.handlers

import com.dorsaren.core.webview.NativeMessage

import kotlinx.coroutines.flow.Flow

/**
 * Result of message handling
 */
sealed class HandlerResult(
    val requestId: String
) {

    class Error(requestId: String, val error: NativeMessage) : HandlerResult(requestId)

    class Sync(requestId: String, val result: NativeMessage) : HandlerResult(requestId)

    /**
     * Replies come from the Flow, so they are produced only as it is collected.
     */
    class Async(requestId: String, val result: Flow<NativeMessage>) : HandlerResult(requestId)

    class Void(requestId: String) : HandlerResult(requestId)
}
