package com.dorsaren.core.server

import com.dorsaren.core.SegmentId
import com.dorsaren.core.utils.buffers.ResizeByteBufferWriter

import io.ktor.websocket.Frame

import java.nio.ByteBuffer

import okio.BufferedSource

/**
 * Sends a segment to the page as one binary frame: segment id, flags (last frame), then the data.
 */
internal class FramesSender(private val server: WebSocketServer) {

    suspend fun send(id: SegmentId, source: BufferedSource) {
        val writer = ResizeByteBufferWriter(ByteBuffer.allocate(FRAME_CAPACITY))
        writer.writeSegmentId(id)
        writer.writeFlags(FrameFlags.create(isLastFrame = true))
        writer.writeBufferedSource(source)
        server.send(Frame.Binary(true, writer.getReadByteBuffer()))
    }

    private companion object {
        const val FRAME_CAPACITY = 64 * 1024
    }
}
