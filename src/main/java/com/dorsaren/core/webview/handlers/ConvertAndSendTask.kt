package com.dorsaren.core.webview.handlers

import com.dorsaren.core.webview.EmptyJson
import com.dorsaren.core.webview.SegmentDataConverter
import com.dorsaren.core.webview.messages.from_js.SegmentPayloadRequestParams

import kotlinx.coroutines.CoroutineScope

/**
 * Hands a buffered segment to the page: over the WebSocket when the page asks for it and is
 * connected, else as base64 text in the answer.
 */
internal class ConvertAndSendTask(
    private val args: SegmentPayloadRequestParams,
    private val handler: SegmentPayloadRequestHandler,
    private val requestId: String,
) : suspend (CoroutineScope) -> HandlerResult {

    override suspend fun invoke(scope: CoroutineScope): HandlerResult {
        val id = args.segmentId
        val buffer = handler.requestsHolder.getRequestBuffer(id)
            ?: return handler.errorResult(requestId, unknownSegmentIdRequest(id, "ConvertAndSendTask"))
        if (args.ws && handler.webSocketFacade.hasConnections()) {
            handler.sendToWebSocket(id, buffer)
            return handler.syncResult(requestId, EmptyJson)
        }
        val type = SegmentDataConverter.Type.BASE64
        val payload = handler.convert(type, buffer)
            ?: return handler.errorResult(requestId, unknownError("Can`t convert segment:$id"))
        return handler.syncResult(requestId, SegmentPayloadRequestHandler.SegmentPayloadResult(payload, type.encoding))
    }
}
