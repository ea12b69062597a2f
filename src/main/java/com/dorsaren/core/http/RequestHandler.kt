package com.dorsaren.core.http

import com.dorsaren.core.internal.RequestInternal

import java.io.IOException

internal interface RequestHandler {
    /**
     * Suspends until the request is answered with a HandlerResult.
     */
    @Throws(IOException::class)
    suspend fun handle(request: RequestInternal): HandlerResult

    fun release()
}
