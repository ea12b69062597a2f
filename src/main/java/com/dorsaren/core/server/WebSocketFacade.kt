/*
 * Owns the local WebSocket server and the frame collector fed by it. Starting tries successive
 * ports from 49152, up to ten attempts, and on the first success launches a coroutine on an IO
 * scope that drains received frames into the collector. Outgoing segments are sent through a new
 * frame sender per call, and release stops the server.
 */
package com.dorsaren.core.server

import com.dorsaren.core.SegmentId
import com.dorsaren.core.utils.Log
import com.dorsaren.core.utils.detailedMessage
import com.dorsaren.core.webview.PendingBuffers
import com.dorsaren.core.webview.RequestsHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import okio.BufferedSource

internal class WebSocketFacade(
    requestsHolder: RequestsHolder,
    pendingBuffers: PendingBuffers,
) {

    private val server: WebSocketServer = WebSocketServerImpl()

    val framesCollector: SegmentFramesCollector = SegmentFramesCollector(requestsHolder, pendingBuffers)

    /**
     * The supervisor job keeps one failed child coroutine from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun hasConnections() = server.hasConnections()

    val webSocketUrl: String
        get() = server.host ?: ""

    fun startWebSocket() {
        // Returning early when the server already runs avoids subscribing a second consumer to the
        // same channel.
        if (server.isRunning()) return

        var port = INIT_PORT
        // With the current constants the ports tried are 49152 through 49161; if all fail, the
        // method returns without a running server.
        for (attempt in 0 until ATTEMPTS_COUNT_THRESHOLD) {
            try {
                server.start(port)
                if (Log.isDebugEnabled) {
                    val name = Log.getName(Throwable())
                    android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $name: WebSocket started on $port")
                }
                // Subscribing only after a successful start means frames are drained only once the
                // server is up.
                subscribeReceive()
                break
            } catch (e: StartServerException) {
                // try the next port
                android.util.Log.e(
                    "TLPRT_ANDRD",
                    Log.getName(Throwable()) + " " + "Can`t start local server on port = $port"
                )
                // On failure the next attempt uses the next higher port.
                port++
                continue
            }
        }
    }

    private fun subscribeReceive() {
        // Frame collection errors are already caught in collect, so catch here handles failures of
        // the flow itself, such as channel failures.
        server.receivedFrames
            .consumeAsFlow()
            .onEach { framesCollector.collect(it) }
            .catch { e -> android.util.Log.e("TLPRT_ANDRD", "${Log.getName(Throwable())} ${e.detailedMessage()}") }
            .launchIn(scope)
    }

    fun release() {
        server.stop()
    }

    suspend fun sendSegment(id: SegmentId, source: BufferedSource) {
        // Each call builds its own sender over the shared server.
        FramesSender(server).send(id, source)
    }

    companion object {

        private const val INIT_PORT = 49152 // first available port for dynamic use
        private const val ATTEMPTS_COUNT_THRESHOLD = 10
    }
}
