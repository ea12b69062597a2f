/*
 * Builds one handler per JavaScript method name from shared dependencies and looks them up by that
 * name. All handlers are created eagerly when Handlers is constructed. The same requestsHolder
 * instance goes to the open, download, payload and close handlers, and the same
 * timeMilestoneMeasurer to the open, download and payload-get handlers, so they share state.
 */
package com.dorsaren.core.webview.handlers

import com.dorsaren.core.TeleportConfiguration
import com.dorsaren.core.metrics.TimeMilestoneMeasurer
import com.dorsaren.core.server.WebSocketFacade
import com.dorsaren.core.utils.SchedulersProvider
import com.dorsaren.core.webview.HttpLoader
import com.dorsaren.core.webview.PendingBuffers
import com.dorsaren.core.webview.RemoteConfig
import com.dorsaren.core.webview.RequestsHolder
import com.dorsaren.core.webview.SegmentDataConverter
import com.dorsaren.core.webview.WebViewLaunchState
import com.dorsaren.core.webview.segment_buffer.SegmentBufferFactory

internal class Handlers constructor(
    readyState: WebViewLaunchState,
    requestsHolder: RequestsHolder,
    httpLoader: HttpLoader,
    configuration: TeleportConfiguration,
    webSocketFacade: WebSocketFacade,
    remoteConfig: RemoteConfig,
    timeMilestoneMeasurer: TimeMilestoneMeasurer,
    pendingBuffers: PendingBuffers,
    segmentBufferFactory: SegmentBufferFactory,
    schedulersProvider: SchedulersProvider
) {

    /**
     * One converter instance is shared by the "segment.payload.get" and "segment.payload"
     * handlers.
     */
    private val segmentDataConverter = SegmentDataConverter()

    /**
     * Keys must match the incoming method string exactly; in mapOf a repeated key keeps only its
     * last entry.
     */
    private val handlers: Map<String, Handler> = mapOf(
        "config" to ConfigHandler(readyState = readyState, remoteConfig = remoteConfig),
        "segment.download" to SegmentDownloadHandler(
            segmentLoader = httpLoader,
            requestsHolder = requestsHolder,
            timeMilestoneMeasurer = timeMilestoneMeasurer,
            schedulersProvider = schedulersProvider
        ),
        "segment.close" to SegmentCloseHandler(requestsHolder = requestsHolder),
        "segment.payload.get" to SegmentPayloadRequestHandler(
            segmentDataConverter = segmentDataConverter,
            webSocketFacade = webSocketFacade,
            requestsHolder = requestsHolder,
            timeMilestoneMeasurer = timeMilestoneMeasurer
        ),
        "segment.payload" to SegmentPayloadHandler(
            requestsHolder = requestsHolder,
            segmentDataConverter = segmentDataConverter
        ),
        "bufferSize.get" to BufferSizeGetHandler(configuration.bufferSizeGetter),
        "segment.stat" to SegmentStatHandler(configuration = configuration),
        "segment.open" to OpenSegmentHandler(
            requestHolder = requestsHolder,
            pendingBuffers = pendingBuffers,
            segmentBufferFactory = segmentBufferFactory,
            timeMilestoneMeasurer = timeMilestoneMeasurer
        ),
        "peeringMode.set" to PeeringModeHandler()
    )

    /**
     * An unknown method throws IllegalArgumentException rather than returning null, so the lookup
     * never yields a missing handler.
     */
    fun getHandler(method: String) = handlers[method] ?: throw IllegalArgumentException("No handler for method")
}
