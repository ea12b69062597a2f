/*
 * Connects native code with the JavaScript side of a WebView. Raw messages from the bridge channel
 * are parsed by the factory and passed to the dispatcher, and each dispatcher result is sent back
 * over the bridge. Native calls that need an answer register a context with the resolver, which
 * the factory shares, send their message, and then suspend until a matching reply resumes them. A
 * manifest URL requested before the script side is ready waits in pendingManifestUrl. It is sent,
 * followed by a buffering message, when the launch state reports that the script has loaded.
 */
package com.dorsaren.core.webview.messages

import android.net.Uri

import com.squareup.moshi.Moshi
import com.dorsaren.core.PeeringMode
import com.dorsaren.core.SegmentId
import com.dorsaren.core.SegmentQuality
import com.dorsaren.core.SegmentType
import com.dorsaren.core.TeleportConfiguration
import com.dorsaren.core.internal.RequestInternal
import com.dorsaren.core.internal.ResponseInternal
import com.dorsaren.core.metrics.TimeMilestoneMeasurer
import com.dorsaren.core.metrics.milestones.SegmentOpenMilestone
import com.dorsaren.core.utils.Log
import com.dorsaren.core.utils.Time
import com.dorsaren.core.webview.JavaScriptBridge
import com.dorsaren.core.webview.NativeMessage
import com.dorsaren.core.webview.RequestIdProvider
import com.dorsaren.core.webview.UnprocessedRequestException
import com.dorsaren.core.webview.WebViewLaunchState
import com.dorsaren.core.webview.handlers.Handlers
import com.dorsaren.core.webview.handlers.OpenSegmentHandler
import com.dorsaren.core.webview.messages.to_js.AbortSegmentMessage
import com.dorsaren.core.webview.messages.to_js.BufferingMessage
import com.dorsaren.core.webview.messages.to_js.BypassMessage
import com.dorsaren.core.webview.messages.to_js.ManifestRequestMessage
import com.dorsaren.core.webview.messages.to_js.PeeringModeMessage
import com.dorsaren.core.webview.messages.to_js.RequestPeeringModeMessage
import com.dorsaren.core.webview.messages.to_js.SegmentRequestMessage

import datobfuscated.logging.LogTextFormatter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class MessagesFacade(
    configuration: TeleportConfiguration,
    handlers: Handlers,
    moshi: Moshi,
    private val state: WebViewLaunchState,
    private val scope: CoroutineScope,
    val bridge: JavaScriptBridge,
    private val requestIdProvider: RequestIdProvider,
    private val timeMilestoneMeasurer: TimeMilestoneMeasurer,
    private val time: Time,
) {
    private val urlCleaner = configuration.urlCleaner
    private val timeslotParser = configuration.timeslotParser
    val bufferSizeGetter = configuration.bufferSizeGetter

    /**
     * The resolver is shared with the factory so that JavaScript replies can be matched to the
     * contexts registered by the suspending calls below.
     */
    private val dispatcher = MessagesDispatcher(handlers)
    private val resolver = MessagesResolver()
    private val messagesFactory = MessagesFactory(moshi, resolver)

    /**
     * Written by sendManifestMessage and read by the onJsLoaded collector, which may run on
     * different threads. Only the latest early URL is kept, so a second call made before load
     * replaces the first.
     */
    @Volatile
    var pendingManifestUrl: Uri? = null

    init {
        // Every raw bridge message is parsed, then dispatched; a message that fails to parse
        // (MessageParsingException) is only logged and skipped.
        bridge.messages
            .consumeAsFlow()
            .mapNotNull { raw ->
                runCatching { messagesFactory.create(raw) }
                    .onFailure { android.util.Log.e("TLPRT_ANDRD", "Failed to process js message", it) }
                    .getOrNull()
            }
            .onEach(dispatcher::dispatch)
            .catch { error ->
                android.util.Log.e("TLPRT_ANDRD", "Failed to process js message", error)
            }
            .launchIn(scope)

        // Flow.catch ends the collection, so after one failure is logged, no further dispatcher
        // results are sent.
        dispatcher.results
            .onEach {
                sendMessage(it)
            }
            .catch { error ->
                android.util.Log.e("TLPRT_ANDRD", "Failed to handle dispatcher result", error)
            }
            .launchIn(scope)

        state.onJsLoaded
            .onEach {
                // The field is cleared before sending, so a later load signal does not resend the
                // same manifest. The buffering message is sent on every load signal, whether or
                // not a manifest was pending.
                pendingManifestUrl?.let { url ->
                    pendingManifestUrl = null
                    sendManifestMessage(url)
                }
                sendBufferingMessage()
            }
            .launchIn(scope)
    }

    /**
     * Only this path writes the debug "send message" log. The other senders call bridge.send
     * directly.
     */
    suspend fun sendMessage(message: NativeMessage) {
        if (Log.isDebugEnabled) {
            val tag = LogTextFormatter.tag(Log)
            android.util.Log.d(
                "TLPRT_ANDRD",
                LogTextFormatter.join(Thread.currentThread().name, ' ', tag, ": ", "send message: $message"),
            )
        }
        bridge.send(message)
    }

    fun release() {
        dispatcher.release()
    }

    /**
     * The context is registered before the send is launched, so even a fast reply finds a waiting
     * context. The send runs in a separate coroutine because the suspendCancellableCoroutine block
     * itself cannot suspend.
     */
    suspend fun requestPeeringMode(onPeeringMode: (PeeringMode) -> Unit) {
        val requestId = requestIdProvider.getRequestId()
        val message = RequestPeeringModeMessage(requestId)
        val result = suspendCancellableCoroutine<Any?> { cont ->
            resolver.registerMessageContext(
                SendMessageContext(message, cont, params = null)
            )
            scope.launch {
                sendMessage(message)
            }
        }

        // The callback runs on the main thread. A resolved value that is not a PeeringMode makes
        // the cast throw.
        withContext(Dispatchers.Main) {
            onPeeringMode(result as PeeringMode)
        }
    }

    suspend fun sendAbortMessage(id: SegmentId) {
        val message = AbortSegmentMessage(id)
        bridge.send(message)
    }

    suspend fun sendBufferingMessage() {
        val message = BufferingMessage()
        bridge.send(message)
    }

    /**
     * A fresh request ID is attached, but nothing waits for a reply, unlike the segment and
     * peering-mode requests.
     */
    suspend fun sendBypassMessage(uri: Uri) {
        val requestId = requestIdProvider.getRequestId()
        val message = BypassMessage(
            url = uri.toString(),
            cleanedUrl = urlCleaner.invoke(uri),
            requestId = requestId,
        )

        bridge.send(message)
    }

    suspend fun sendManifestMessage(url: Uri) {
        // Until the launch state is ready, the URL is only stored and nothing is sent. The
        // onJsLoaded collector in init sends it later.
        if (state.isReadyForMessages.not()) {
            // Save it for later, when js construct is loaded;
            pendingManifestUrl = url
            return
        }
        val message = ManifestRequestMessage.create(
            uri = url,
            cleanedUrl = urlCleaner(url),
        )

        if (Log.isDebugEnabled) {
            val tag = LogTextFormatter.tag(Log)
            android.util.Log.d(
                "TLPRT_ANDRD",
                LogTextFormatter.join(Thread.currentThread().name, ' ', tag, ": ", "send manifest $message"),
            )
        }

        bridge.send(message)
    }

    suspend fun sendRequestSegmentMessage(
        request: RequestInternal,
        segmentType: SegmentType,
        segmentQuality: SegmentQuality,
    ): ResponseInternal {
        val uri = request.uri
        val requestId = requestIdProvider.getRequestId()
        val cleanedUrl = urlCleaner.invoke(uri)
        val timeslot = timeslotParser.invoke(uri)
        // bufferSizeGetter is read on the main thread, and its value travels in the message as the
        // buffer size.
        val bufferInMilliseconds = withContext(Dispatchers.Main) {
            bufferSizeGetter()
        }
        val message = SegmentRequestMessage.create(
            requestId = requestId,
            uri = uri,
            cleanedUri = cleanedUrl,
            segmentType = segmentType,
            timeslot = timeslot,
            segmentQuality = segmentQuality,
            bufferSize = bufferInMilliseconds,
        )

        if (Log.isDebugEnabled) {
            val tag = LogTextFormatter.tag(Log)
            android.util.Log.d(
                "TLPRT_ANDRD",
                LogTextFormatter.join(Thread.currentThread().name, ' ', tag, ": ", "send request segment $message"),
            )
        }

        // These params are stored in the context together with the request start time, for use by
        // the code that resolves the reply.
        val params = OpenSegmentHandler.OpenSegmentParams(request, time.now())
        val metric = SegmentOpenMilestone(uri)
        timeMilestoneMeasurer.startMeasure(metric)
        // The milestone measures the time from registering the context until the reply resumes
        // this call.
        val result = suspendCancellableCoroutine<Any?> { cont ->
            resolver.registerMessageContext(
                SendMessageContext(message, cont, params)
            )
            scope.launch {
                sendMessage(message)
            }
        } as? ResponseInternal
        timeMilestoneMeasurer.stopMeasure(metric)

        // Any result that is not a ResponseInternal, including null, is reported as
        // UnprocessedRequestException.
        return result
            ?: throw UnprocessedRequestException("Can`t handle open segment message")
    }

    suspend fun sendSetPeeringModeMessage(mode: PeeringMode) {
        val message = PeeringModeMessage(mode)
        bridge.send(message)
    }
}
