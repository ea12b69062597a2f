/*
 * Base for handlers of JS calls that checks the runtime type of the message parameters before a
 * subclass sees them. invoke casts the params to T and calls doHandle, or returns an error result
 * naming the method when the type differs. Subclasses build replies with the result helpers.
 * Except voidResult, each helper wraps the payload in a NativeResolveMessage tagged with the
 * request id, so the reply can be matched to its request.
 */
package com.dorsaren.core.webview.handlers

import com.dorsaren.core.webview.JsMessage
import com.dorsaren.core.webview.JsonRepresented
import com.dorsaren.core.webview.NativeResolveMessage
import com.dorsaren.core.webview.messages.from_js.MessageParams
import com.dorsaren.core.webview.segment_buffer.ReadAbortException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlin.reflect.KClass
import kotlin.reflect.cast

abstract class BaseHandler<T : MessageParams>(
    private val paramsType: KClass<T>
) : Handler {

    @Throws(ReadAbortException::class)
    override suspend fun invoke(message: JsMessage): HandlerResult {
        val params = message.params
        // isInstance is false for null, so a message without params takes the error branch.
        return if (paramsType.isInstance(params)) {
            doHandle(
                method = message.method,
                requestId = message.requestId,
                params = paramsType.cast(params)
            )
        } else {
            errorResult(
                requestId = message.requestId,
                error = invalidMessageType(
                    messageType = message.method
                )
            )
        }
    }

    @Throws(ReadAbortException::class)
    abstract suspend fun doHandle(
        method: String,
        requestId: String,
        params: T
    ): HandlerResult

    fun syncResult(requestId: String, result: JsonRepresented): HandlerResult {
        return HandlerResult.Sync(
            requestId = requestId,
            result = NativeResolveMessage(requestId, result)
        )
    }

    fun errorResult(requestId: String, error: JsonRepresented): HandlerResult {
        return HandlerResult.Error(
            requestId = requestId,
            error = NativeResolveMessage(requestId, error)
        )
    }

    fun voidResult(requestId: String): HandlerResult {
        // Carries only the request id and no payload.
        return HandlerResult.Void(requestId)
    }

    fun asyncResult(
        requestId: String,
        result: Flow<JsonRepresented>
    ): HandlerResult {
        return HandlerResult.Async(
            requestId = requestId,
            result = result.map {
                // Each emitted value becomes its own resolve message with the same request id, so
                // one request can receive several replies.
                NativeResolveMessage(requestId, it)
            }
        )
    }

}
