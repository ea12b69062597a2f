/*
 * Turns a blocking call into a run of the suspending RequestHandler, and reports every failure as
 * TeleportRequestException.
 */
package com.dorsaren.core

import com.dorsaren.core.http.HandlerResult
import com.dorsaren.core.http.RequestHandler
import com.dorsaren.core.internal.RequestInternal

import kotlinx.coroutines.runBlocking

/**
 * Runs each player request through the handler on the caller's thread, which it blocks.
 */
internal class RequestsDispatcher(private val handler: RequestHandler) {

    @Throws(TeleportRequestException::class)
    fun execute(request: TeleportRequest): TeleportResponse {
        // Any exception thrown by handle, IOException included, is wrapped; the message is the
        // exception's own message, or its class name when it has none.
        val result = try {
            runBlocking { handler.handle(RequestInternal(request)) }
        } catch (e: Exception) {
            throw TeleportRequestException(e.message ?: e.javaClass.simpleName, e)
        }
        // An Error result rethrows its exception unchanged when it is already a
        // TeleportRequestException, and otherwise wraps it the same way.
        return when (result) {
            is HandlerResult.Success -> result.response.toTeleportResponse()
            is HandlerResult.Error -> throw result.exception as? TeleportRequestException
                ?: TeleportRequestException(result.exception.message ?: result.exception.javaClass.simpleName, result.exception)
        }
    }

    fun release() = handler.release()
}
