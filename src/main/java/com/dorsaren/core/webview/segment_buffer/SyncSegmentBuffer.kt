package com.dorsaren.core.webview.segment_buffer

import com.dorsaren.core.SegmentId
import com.dorsaren.core.webview.OnBufferCloseListener

import java.io.IOException
import java.io.InputStream

import okio.Buffer
import okio.BufferedSource
import okio.Source
import okio.Timeout
import okio.buffer

/**
 * One segment's bytes, written by whoever delivers them (a download, the page, the WebSocket) and
 * read by the player as they arrive. The bytes are kept, so [source] can hand them on again.
 * The writer ends the segment with [tryClose]; the player ends reading with [release], which
 * before the end is an abort.
 */
internal class SyncSegmentBuffer(
    private val segmentId: SegmentId,
    private val onBufferCloseListener: OnBufferCloseListener,
) : SegmentBuffer {

    private val lock = Object()
    private val data = Buffer()
    private var isClosed = false
    private var isReleased = false
    private var error: Exception? = null

    /**
     * The bytes written so far.
     */
    override val source: BufferedSource
        get() = synchronized(lock) {
            error?.let { throw IOException(it.message, it) }
            data.copy()
        }

    override fun write(source: BufferedSource): Long {
        var total = 0L
        val chunk = Buffer()
        while (true) {
            val read = source.read(chunk, CHUNK_SIZE)
            if (read == -1L) break
            synchronized(lock) {
                if (isReleased) throw ReadAbortException(segmentId)
                data.writeAll(chunk)
                lock.notifyAll()
            }
            total += read
        }
        return total
    }

    /**
     * The player's stream: it waits for more bytes until the segment is closed; closing it
     * releases the buffer.
     */
    override fun inputStream(): InputStream = Reader().buffer().inputStream()

    override fun tryClose() {
        synchronized(lock) {
            if (isClosed) return
            isClosed = true
            lock.notifyAll()
        }
        onBufferCloseListener.onSegmentBufferClose(segmentId)
    }

    override fun release() {
        synchronized(lock) {
            if (isReleased) return
            isReleased = true
            lock.notifyAll()
            if (isClosed) return
        }
        onBufferCloseListener.onAbortReadClose(segmentId)
    }

    override fun writeError(ex: Exception) {
        synchronized(lock) {
            error = ex
            lock.notifyAll()
        }
    }

    override fun size(): Long = synchronized(lock) { data.size }

    private inner class Reader : Source {
        private var position = 0L

        override fun read(sink: Buffer, byteCount: Long): Long = synchronized(lock) {
            while (position == data.size && !isClosed && !isReleased && error == null) {
                lock.wait()
            }
            error?.let { throw IOException(it.message, it) }
            if (position == data.size) {
                if (!isClosed) throw ReadAbortException(segmentId)
                return -1L
            }
            val count = minOf(byteCount, data.size - position)
            data.copyTo(sink, position, count)
            position += count
            count
        }

        override fun timeout(): Timeout = Timeout.NONE

        override fun close() = release()
    }

    private companion object {
        const val CHUNK_SIZE = 8192L
    }
}
