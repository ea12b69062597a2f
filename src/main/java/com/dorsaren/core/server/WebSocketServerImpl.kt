package com.dorsaren.core.server

import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.FrameType
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close

import java.io.IOException
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class WebSocketServerImpl:WebSocketServer {
    /**
     * Only the latest session is kept: an earlier connection that is still open stays counted but
     * no longer receives frames from send.
     */
    @JvmField
    @Volatile
    var currentWsSession:WebSocketSession? = null
    private var engine:EmbeddedServer<CIOApplicationEngine,CIOApplicationEngine.Configuration>? = null
    @Volatile
    override var host:String? = null
        private set
    /**
     * The channel is unbounded, so handleIncomingFrame never suspends waiting for a consumer.
     */
    override val receivedFrames: Channel<Frame> = Channel(Channel.UNLIMITED)
    @JvmField
    val connectionsCount:AtomicInteger = AtomicInteger(0)
    override fun isRunning(): Boolean = host != null
    override fun hasConnections(): Boolean {
        return isRunning() && connectionsCount.get() > 0
    }

    /**
     * This does nothing until a client has connected.
     */
    override suspend fun send(frame:Frame) {
        currentWsSession?.send(frame)
    }

    /**
     * Briefly binding and closing a socket turns a busy port into StartServerException before the
     * engine is built; the port can still be taken between this check and the start.
     */
    private fun checkPortIsAvailable(port: Int) {
        val socket = try {
            ServerSocket(port)
        } catch (e:Exception) {
            throw StartServerException(port)
        }
        socket.close()
    }

    override fun start(port: Int) {
        checkPortIsAvailable(port)
        try {
            // start() does not block here, and host is set only after it returns, so isRunning
            // stays false if starting throws.
            engine = embeddedServer(CIO, port = port, host = HOST_IP, module = { this@WebSocketServerImpl.module(this) }).start()
            host = "ws://${HOST_IP}:${port}"
        } catch (e:IOException) {
            throw StartServerException(port)
        }
    }

    override fun stop() {
        engine?.stop()
        engine = null
        host = null
        // Closing suspends, so it runs on scope instead of blocking stop; currentWsSession itself
        // is left set.
        scope.launch {
            currentWsSession?.close()
        }
    }

    /**
     * SupervisorJob keeps one failed close from cancelling later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Only binary frames reach receivedFrames; text, ping, pong and other frames are dropped.
     */
    suspend fun handleIncomingFrame(frame:Frame) {
        when(frame.frameType) {
            FrameType.BINARY -> receivedFrames.send(frame)
            FrameType.CLOSE -> connectionsCount.decrementAndGet()
            else -> {}
        }
    }

    fun module(application: Application) {
        application.install(WebSockets) {
            contentConverter
            // 15 seconds becomes 15000 ms between pings.
            pingPeriodMillis = TimeUnit.SECONDS.toMillis(15)
            maxFrameSize = Long.MAX_VALUE
        }

        application.routing {
            // No path is given, so this route handles the root path.
            webSocket {
                currentWsSession = this
                connectionsCount.incrementAndGet()
                // The session's incoming channel delivers no CLOSE frame: the count goes down when
                // the session ends.
                try {
                    for (frame in incoming) {
                        handleIncomingFrame(frame)
                    }
                } finally {
                    connectionsCount.decrementAndGet()
                }
            }
        }
    }

    companion object {
        private const val HOST_IP = "127.0.0.1"
    }
}
