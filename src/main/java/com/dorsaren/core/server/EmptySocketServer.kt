/*
 * Provides an open, inert WebSocket server: start, send and stop do nothing, it reports no
 * connections, is never running and has an empty host.
 */
package com.dorsaren.core.server

import io.ktor.websocket.Frame
import kotlinx.coroutines.channels.Channel

internal open class EmptySocketServer : WebSocketServer {

    /**
     * Capacity zero makes a rendezvous channel, and undelivered frames are dropped without action.
     */
    override val receivedFrames: Channel<Frame> = Channel(capacity = 0, onUndeliveredElement = { })

    override val host: String = ""

    override fun start(port: Int) {
        // do nothing
    }

    override suspend fun send(frame: Frame) {
        // do nothing
    }

    override fun hasConnections(): Boolean = false

    override fun isRunning(): Boolean = false

    override fun stop() {
        // do nothing
    }
}
