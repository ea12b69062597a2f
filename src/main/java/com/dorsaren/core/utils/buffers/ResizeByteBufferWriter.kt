/*
 * Gathers frame bytes into a ByteBuffer supplied by the caller and spills whatever does not fit
 * into an okio Buffer. The write methods append in call order, and getReadByteBuffer turns the
 * result into one readable buffer. When nothing spilled, that is the original buffer flipped.
 * Otherwise it is a newly allocated buffer holding the written part followed by the spilled bytes,
 * and both stores are cleared so the writer can be refilled.
 */
package com.dorsaren.core.utils.buffers

import com.dorsaren.core.SegmentId
import com.dorsaren.core.server.FrameFlags
import okio.Buffer
import okio.BufferedSource
import java.nio.ByteBuffer

internal class ResizeByteBufferWriter(private val byteBuffer: ByteBuffer) {
    private val overflowBuffer = Buffer()

    private fun flipForWrite(buffer: ByteBuffer) {
        if (buffer.isReadOnly) {
            buffer.flip()
        }
    }

    private fun mightOverflowBuffer(count: Int): Boolean {
        // True when count bytes from the current position would pass the limit, e.g. position 10,
        // count 8, limit 16.
        // Once bytes went to overflowBuffer, all later ones follow them there, to keep their order.
        return overflowBuffer.size > 0 || byteBuffer.position() + count > byteBuffer.limit()
    }

    fun writeBufferedSource(source: BufferedSource) {
        flipForWrite(byteBuffer)
        // The source is copied in chunks of up to 16384 bytes, and each chunk either goes whole
        // into byteBuffer or whole into overflowBuffer, never split between them.
        val buffer = ByteArray(16384)
        // read returns -1 once the source is exhausted.
        var bytesCount = source.read(buffer)
        while (bytesCount != -1) {
            if (mightOverflowBuffer(bytesCount)) {
                overflowBuffer.write(buffer, 0, bytesCount)
            } else {
                byteBuffer.put(buffer, 0, bytesCount)
            }
            bytesCount = source.read(buffer)
        }
    }

    fun writeFlags(flags: FrameFlags) {
        flipForWrite(byteBuffer)
        val data = flags.toByteArray()
        if (mightOverflowBuffer(data.size)) {
            overflowBuffer.write(data)
        } else {
            byteBuffer.put(data)
        }
    }

    fun writeSegmentId(segmentId: SegmentId) {
        flipForWrite(byteBuffer)
        val data = segmentId.toByteArray()
        if (mightOverflowBuffer(data.size)) {
            overflowBuffer.write(data)
        } else {
            byteBuffer.put(data)
        }
    }

    fun getReadByteBuffer(): ByteBuffer {
        // With nothing spilled, the caller's own buffer is returned rather than a copy.
        val resultBuffer = if (overflowBuffer.size == 0L) {
            byteBuffer
        } else {
            val dataSize = overflowBuffer.size.toInt()
            // Sized to hold everything, e.g. position 100 with 40 spilled bytes gives a 140-byte
            // buffer.
            ByteBuffer.allocate(
                byteBuffer.position() + dataSize
            ).apply {
                // Flipping limits the copy to the bytes actually written, from index 0 up to the
                // old position.
                byteBuffer.flip()
                put(byteBuffer)
                put(overflowBuffer.readByteArray())
            }.also {
                overflowBuffer.clear()
                byteBuffer.clear()
            }
        }

        // Flipping sets the limit to the end of the written data and the position to 0, so the
        // buffer can be read from the start.
        if (!resultBuffer.isReadOnly) {
            resultBuffer.flip()
        }

        return resultBuffer
    }
}
