/*
 * Turns raw bridge messages into typed ones. Send messages from JavaScript have their params
 * parsed according to their own method. Resolve messages are first matched to the native request
 * context in the shared resolver, then parsed according to the original request's method. Any
 * failure is wrapped in MessageParsingException together with the raw message.
 */
package com.dorsaren.core.webview.messages

import com.squareup.moshi.Moshi
import com.dorsaren.core.webview.JsMessage
import com.dorsaren.core.webview.JsRawResolveMessage
import com.dorsaren.core.webview.JsRawSendMessage
import com.dorsaren.core.webview.JsResolveMessage
import com.dorsaren.core.webview.JsSendMessage
import com.dorsaren.core.webview.RawJsMessage

import kotlin.coroutines.resumeWithException

internal class MessagesFactory(
    moshi: Moshi,
    private val resolver: MessagesResolver
) {
    // Properties
    private val parser = JsMessagesParamsParser(moshi)

    // Logic
    private fun parseMessage(message: RawJsMessage): JsMessage =
        when (message) {
            is JsRawSendMessage -> {
                val params = parser.parse(message.method, message.toParamsSource())
                JsSendMessage(message.method, message.requestId, params)
            }

            is JsRawResolveMessage -> {
                // With no registered context, error() throws IllegalStateException, which create
                // then wraps.
                val context = resolver.resolveContext(message)
                    ?: error("No context for resolving message: $message")
                val paramsSource = message.toParamsSource()
                // The context is already taken, so an answer that fails to parse ends the wait
                // with the failure.
                val params = runCatching { parser.parse(context.message.method, paramsSource) }
                    .onFailure { context.continuation.resumeWithException(it) }
                    .getOrThrow()
                JsResolveMessage(context, params)
            }
        }

    /**
     * Every exception is wrapped, so callers catch a single type. MessagesFacade logs it and drops
     * the message.
     */
    fun create(rawMessage: RawJsMessage): JsMessage =
        try {
            parseMessage(rawMessage)
        } catch (e: Exception) {
            throw MessageParsingException(rawMessage, e)
        }
}
