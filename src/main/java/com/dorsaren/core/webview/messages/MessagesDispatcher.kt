/*
 * Incoming page messages are queued per segment, or on one shared default queue, so that messages
 * of one segment are handled one at a time and in order. Each queue has its own collector that
 * runs the matching handler and turns its result, or its exception, into answers on the single
 * results stream. A terminal message closes and forgets its segment's queue, and a later message
 * for that id opens a new one.
 */
package com.dorsaren.core.webview.messages

import com.dorsaren.core.SegmentId
import com.dorsaren.core.webview.JsMessage
import com.dorsaren.core.webview.NativeMessage
import com.dorsaren.core.webview.handlers.HandlerResult
import com.dorsaren.core.webview.handlers.Handlers
import com.dorsaren.core.webview.handlers.errorMessage
import com.dorsaren.core.webview.handlers.unknownError
import com.dorsaren.core.webview.messages.from_js.SegmentParams
import com.dorsaren.core.webview.messages.from_js.TerminalParams
import com.dorsaren.core.webview.segment_buffer.ReadAbortException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

internal class MessagesDispatcher(private val handlers: Handlers) {

    /**
     * With a supervisor job, one failed collector or async flow does not cancel the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val segmentsChannels = ConcurrentHashMap<SegmentId, Channel<JsMessage>>()
    /**
     * Reassigned when a closed default queue has to be replaced.
     */
    private var defaultChannel = createChannel()

    /**
     * A rendezvous channel, so each send waits until the results collector takes the message.
     */
    private val _results = Channel<NativeMessage>()
    /**
     * A flow built with consumeAsFlow can be collected only once.
     */
    val results = _results.consumeAsFlow()

    private fun createChannel(id: SegmentId? = null) =
        Channel<JsMessage>().also { channel ->
            channel
                .receiveAsFlow()
                .map { msg ->
                    // A failed message is answered with an error; the channel's collector goes on
                    // with the next message, as nothing else would take it.
                    try {
                        handleMessage(msg)
                    } catch (ex: Exception) {
                        HandlerResult.Error(msg.requestId, msg.requestId.errorResponse(ex))
                    }
                }
                .onEach { result -> handleResult(result) }
                // Handler failures are answered in map above; any other failure ends this
                // channel's collector quietly.
                .catch { }
                .launchIn(scope)
        }

    private fun getChannelForMessage(msg: JsMessage): Channel<JsMessage> =
        when (val params = msg.params) {
            is SegmentParams -> {
                val segmentId = params.segmentId
                var channel = segmentsChannels[segmentId]
                // A missing queue, or one closed by an earlier terminal message, is replaced by a
                // fresh queue with its own collector.
                if (channel == null || channel.isClosedForSend) {
                    channel?.close()
                    channel = createChannel(segmentId)
                    segmentsChannels[segmentId] = channel
                }
                channel
            }

            else -> {
                if (defaultChannel.isClosedForSend) {
                    defaultChannel = createChannel()
                }
                defaultChannel
            }
        }

    @Throws(ReadAbortException::class)
    private suspend fun handleMessage(message: JsMessage): HandlerResult =
        handlers.getHandler(message.method).invoke(message)

    private suspend fun handleResult(result: HandlerResult) {
        when (result) {
            is HandlerResult.Void -> Unit
            is HandlerResult.Sync -> _results.send(result.result)
            is HandlerResult.Async -> {
                // The flow is collected in its own coroutine, so the segment's queue can go on to
                // its next message while answers still arrive. Those answers may therefore
                // interleave with later ones. A failure of the flow becomes one error answer for
                // the same request id.
                result
                    .result
                    .onEach { _results.send(it) }
                    .catch { error -> _results.send(result.requestId.errorResponse(error)) }
                    .launchIn(scope)
            }

            is HandlerResult.Error -> _results.send(result.error)
        }
    }

    suspend fun dispatch(msg: JsMessage) {
        val channel = getChannelForMessage(msg)
        channel.send(msg)
        val params = msg.params
        // The queue is closed only after the send has returned, so the terminal message itself is
        // still handled.
        if (params is TerminalParams) {
            channel.close()
            segmentsChannels.remove(params.segmentId)
        }
    }

    /**
     * The queues are closed first. Cancelling the scope then stops their collectors and any async
     * flows. Closing the results channel last ends the collector of results.
     */
    fun release() {
        segmentsChannels.forEach { it.value.close() }
        segmentsChannels.clear()
        defaultChannel.close()
        scope.cancel()
        _results.close()
    }

    /**
     * Channel wrapper that shows its segment id in [toString].
     */
    private class LogChannel(
        private val segmentId: SegmentId?,
        channel: Channel<JsMessage>
    ) : Channel<JsMessage> by channel {
        /**
         * For the default queue this gives Channel("segmentId":null).
         */
        override fun toString(): String {
            return "Channel(\"segmentId\":$segmentId)"
        }
    }
}

/**
 * The page's answer for a request that failed with [error].
 */
private fun String.errorResponse(error: Throwable?): NativeMessage =
    errorMessage(this, error?.let { unknownError(it) } ?: unknownError("Unknown error"))
