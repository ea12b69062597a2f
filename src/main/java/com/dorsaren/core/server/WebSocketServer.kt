package com.dorsaren.core.server

import io.ktor.websocket.Frame

import kotlinx.coroutines.channels.Channel

/**
 * The local WebSocket server through which the page and the native side pass segment frames.
 */
interface WebSocketServer {
    /** Binary frames received from the page. */
    val receivedFrames: Channel<Frame>

    /** The server's ws:// URL while it runs, else null. */
    val host: String?

    /** Starts on this port; StartServerException when it can't. */
    fun start(port: Int)

    suspend fun send(frame: Frame)

    fun hasConnections(): Boolean

    fun isRunning(): Boolean

    fun stop()
}
