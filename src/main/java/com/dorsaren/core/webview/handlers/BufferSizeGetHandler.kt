/*
 * Answers JS requests for the buffer size by reading it through the injected getter. The reply is
 * an Async result whose flow emits one BufferSizeResult. That result is serialized as an object
 * with a bufferSize field.
 */
package com.dorsaren.core.webview.handlers

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.webview.JsonRepresented
import com.dorsaren.core.webview.messages.from_js.BufferSizeGetParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class BufferSizeGetHandler(
    private val bufferSizeGetter: () -> Long
) : BaseHandler<BufferSizeGetParams>(BufferSizeGetParams::class) {

    @JsonClass(generateAdapter = true)
    data class BufferSizeResult(
        val bufferSize: Long
    ) : JsonRepresented {

        override fun toJson(moshi: Moshi): String {
            // Moshi uses the adapter generated for the JsonClass annotation above.
            return moshi.adapter(BufferSizeResult::class.java).toJson(this)
        }

    }

    override suspend fun doHandle(
        method: String,
        requestId: String,
        params: BufferSizeGetParams
    ): HandlerResult {
        // The getter runs only when the flow is collected, not when doHandle returns.
        return asyncResult(
            requestId = requestId,
            // The buffer size is read on the main thread
            result = flow { emit(BufferSizeResult(bufferSizeGetter())) }.flowOn(Dispatchers.Main)
        )
    }

}
