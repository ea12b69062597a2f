/*
 * Handles JavaScript requests for a segment's payload by running ConvertAndSendTask on the IO
 * dispatcher with the arguments, the request id and this handler. The task can thereby reach
 * convert, sendToWebSocket and the internal webSocketFacade and requestsHolder. convert turns a
 * SegmentBuffer's source into an encoded string and reports failure as null after logging.
 * sendToWebSocket pushes the raw source over the socket while timing the send.
 * SegmentPayloadResult pairs an encoded payload with its encoding name for the JSON reply.
 */
package com.dorsaren.core.webview.handlers

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.SegmentId
import com.dorsaren.core.metrics.TimeMilestoneMeasurer
import com.dorsaren.core.metrics.milestones.SegmentWebSocketSendMilestone
import com.dorsaren.core.server.WebSocketFacade
import com.dorsaren.core.utils.Log
import com.dorsaren.core.utils.detailedMessage
import com.dorsaren.core.webview.JsonRepresented
import com.dorsaren.core.webview.RequestsHolder
import com.dorsaren.core.webview.SegmentDataConverter
import com.dorsaren.core.webview.messages.from_js.SegmentPayloadRequestParams
import com.dorsaren.core.webview.segment_buffer.SegmentBuffer
import datobfuscated.logging.logPrefix
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SegmentPayloadRequestHandler internal constructor(
        private val segmentDataConverter: SegmentDataConverter,
        internal val webSocketFacade: WebSocketFacade,
        internal val requestsHolder: RequestsHolder,
        private val timeMilestoneMeasurer: TimeMilestoneMeasurer
) : BaseHandler<SegmentPayloadRequestParams>(SegmentPayloadRequestParams::class) {

    /**
     * withContext suspends the caller until the task finishes on the IO dispatcher, then returns
     * the task's HandlerResult as this handler's result.
     */
    override suspend fun doHandle(func: String, requestID: String, args: SegmentPayloadRequestParams): HandlerResult {
        return withContext(Dispatchers.IO, ConvertAndSendTask(args, this , requestID))
    }

    /**
     * Any Exception from the converter is caught, logged with a prefix and the error's detailed
     * message, and turned into null, so callers must treat null as a failed conversion.
     */
    internal fun convert(type: SegmentDataConverter.Type, buffer: SegmentBuffer): String? = try {
        segmentDataConverter.convert(type, buffer.source)
    } catch (th: Exception) {
        val prefix = Log.logPrefix()
        val message = "error convert with $type ${th.detailedMessage()}"
        android.util.Log.e("TLPRT_ANDRD", "$prefix $message")
        null
    }

    suspend fun sendToWebSocket(id: SegmentId, buffer: SegmentBuffer) {
        // stopMeasure is reached only after sendSegment returns normally.
        SegmentWebSocketSendMilestone(id).let { milestone ->
            timeMilestoneMeasurer.startMeasure(milestone)
            webSocketFacade.sendSegment(id, buffer.source)
            timeMilestoneMeasurer.stopMeasure(milestone)
        }
    }

    @JsonClass(generateAdapter = true)
    data class SegmentPayloadResult(
            val payload: String,
            val encoding: String
    ) : JsonRepresented {

        override fun toJson(moshi: Moshi): String = moshi.adapter(SegmentPayloadResult::class.java).toJson(this)

        /**
         * Reports the payload's length instead of its content, so printing a result stays short
         * even for large payloads.
         */
        override fun toString(): String = "SegmentPayloadResult(size=${payload.length} encoding=$encoding)"
    }
}
