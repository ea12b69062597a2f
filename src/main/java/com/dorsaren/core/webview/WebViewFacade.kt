/*
 * Routes the player's requests either to the page in a WebView or back to the caller as
 * UnprocessedRequestException, and relays player events such as buffering, peering mode and aborts
 * to the page as messages. The constructor wires one shared RequestsHolder, PendingBuffers and
 * SegmentBufferFactory into the WebSocket server, the handlers and the requests facade, so a
 * segment buffer registered by one of them is found by the others by segment id. The page and the
 * server are started lazily by the first request, guarded by the launch state. Outgoing messages
 * run on one supervised IO scope, which release cancels before the WebView is destroyed.
 */
package com.dorsaren.core.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

import com.dorsaren.core.OkHttpProvider
import com.dorsaren.core.PeeringMode
import com.dorsaren.core.SegmentId
import com.dorsaren.core.TeleportConfiguration
import com.dorsaren.core.internal.RequestInternal
import com.dorsaren.core.internal.ResponseInternal
import com.dorsaren.core.metrics.TimeMilestoneMeasurer
import com.dorsaren.core.server.WebSocketFacade
import com.dorsaren.core.utils.SchedulersProvider
import com.dorsaren.core.utils.Time
import com.dorsaren.core.webview.handlers.Handlers
import com.dorsaren.core.webview.html.HtmlPageProvider
import com.dorsaren.core.webview.html.ProductionHtmlPageProvider
import com.dorsaren.core.webview.messages.MessagesFacade
import com.dorsaren.core.webview.segment_buffer.SegmentBufferFactory

import com.squareup.moshi.Moshi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The hub of the SDK: the page in a WebView that runs the script, its bridge, the local WebSocket
 * server, the handlers of the page's calls and the player's requests that go through the page.
 * The page and the server start with the first request.
 */
internal class WebViewFacade(
    context: Context,
    private val configuration: TeleportConfiguration,
    moshi: Moshi,
    timeMilestoneMeasurer: TimeMilestoneMeasurer,
    time: Time,
    schedulersProvider: SchedulersProvider,
) : OnBufferCloseListener {

    /**
     * SupervisorJob: a launch that throws, such as a failed send, does not cancel the scope or its
     * other coroutines. Only release cancels them all.
     */
    private val scope = CoroutineScope(SupervisorJob() + schedulersProvider.io())
    private val readyState = WebViewLaunchState(configuration)
    private val remoteConfig = RemoteConfig()
    private val requestIdProvider = RequestIdProvider()
    private val requestsHolder = RequestsHolder()
    /**
     * The facade itself is the close listener, so buffers made here report completion and aborts
     * back to onSegmentBufferClose and onAbortReadClose.
     */
    private val segmentBufferFactory = SegmentBufferFactory(this, timeMilestoneMeasurer)
    private val pendingBuffers = PendingBuffers(segmentBufferFactory)
    private val httpLoader = HttpLoader(OkHttpProvider.INSTANCE)
    private val webSocketFacade = WebSocketFacade(requestsHolder, pendingBuffers)
    private val htmlPageProvider: HtmlPageProvider = ProductionHtmlPageProvider(configuration)
    private val webView = WebView(context)
    private val bridge = JavaScriptBridge(
        webView,
        requestIdProvider,
        moshi,
        JsConfigProvider(configuration, webSocketFacade, moshi),
        readyState,
    )
    private val handlers = Handlers(
        readyState,
        requestsHolder,
        httpLoader,
        configuration,
        webSocketFacade,
        remoteConfig,
        timeMilestoneMeasurer,
        pendingBuffers,
        segmentBufferFactory,
        schedulersProvider,
    )
    private val messagesFacade = MessagesFacade(
        configuration,
        handlers,
        moshi,
        readyState,
        scope,
        bridge,
        requestIdProvider,
        timeMilestoneMeasurer,
        time,
    )
    private val requestsFacade = RequestsFacade(messagesFacade, ManifestLoader(httpLoader), requestsHolder, configuration)

    /**
     * Manifests go to the page and are loaded here; segments go to the page once its config allows
     * them. Anything else is UnprocessedRequestException, and is loaded directly.
     */
    suspend fun request(request: RequestInternal): ResponseInternal {
        // Called on every request; it returns at once when the launch state reports that no start
        // is needed.
        startWebView()
        val uri = request.uri
        return when {
            // The manifest check comes first, so a URI that both acceptors take is handled as a
            // manifest, and manifests go to the page even before it is ready for segments.
            configuration.manifestAcceptor(uri) -> requestsFacade.requestManifest(request)
            // Until the page is ready for segments, segment URIs fall through to the exception and
            // the caller loads them directly.
            configuration.segmentAcceptor(uri) && readyState.isReadyForSegments -> requestsFacade.requestSegment(request)
            else -> throw UnprocessedRequestException("Not for the page: $uri")
        }
    }

    fun buffering() {
        scope.launch { messagesFacade.sendBufferingMessage() }
    }

    fun requestPeeringMode(onPeeringMode: (PeeringMode) -> Unit) {
        // A page answer that fails to parse leaves the mode unknown: the callback is not called.
        scope.launch { runCatching { messagesFacade.requestPeeringMode(onPeeringMode) } }
    }

    fun setPeeringMode(mode: PeeringMode) {
        scope.launch { messagesFacade.sendSetPeeringModeMessage(mode) }
    }

    /**
     * The messages and requests facades are released before the server, and the scope is cancelled
     * before the view goes. The WebView is destroyed through post so that destroy runs on the
     * view's own thread.
     */
    fun release() {
        messagesFacade.release()
        requestsFacade.release()
        webSocketFacade.release()
        scope.cancel()
        webView.post { webView.destroy() }
    }

    /**
     * The writer completed the segment, so the entry is only dropped and the page is not told.
     */
    override fun onSegmentBufferClose(segmentId: SegmentId) {
        requestsHolder.remove(segmentId)
    }

    /**
     * The player gave the segment up: the page stops delivering it.
     */
    override fun onAbortReadClose(segmentId: SegmentId) {
        requestsHolder.remove(segmentId)
        scope.launch { messagesFacade.sendAbortMessage(segmentId) }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private suspend fun startWebView() {
        // Guards against loading the page twice.
        if (!readyState.isNeedStartWebView()) return
        // Set before the server start and the switch to the main thread, which are the suspending
        // steps below.
        readyState.onWebViewStartInProgress()
        webSocketFacade.startWebSocket()
        withContext(Dispatchers.Main) {
            // JavaScript and the bridge are set up before the page is loaded, because an added
            // interface becomes visible only to pages loaded after it.
            webView.settings.javaScriptEnabled = true
            webView.addJavascriptInterface(bridge, BRIDGE_NAME)
            webView.loadDataWithBaseURL(htmlPageProvider.baseUrl, htmlPageProvider.htmlPage, "text/html", "utf-8", null)
        }
        // Marked as started once the load has been issued, not when the page has finished loading.
        // Readiness for segments is tracked separately.
        readyState.onWebViewStarted()
    }

    private companion object {
        /**
         * The name under which the page's script sees the bridge object.
         */
        const val BRIDGE_NAME = "androidBridge"
    }
}
