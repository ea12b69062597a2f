/*
 * Wraps a frame's single flags byte, where only the top bit is read, marking a segment's last
 * frame.
 */
package com.dorsaren.core.server

import okhttp3.internal.and

internal class FrameFlags(private val flags: Byte) {

    val isLastFrame: Boolean
        get() = flags and IS_END_FRAME_FLAG == IS_END_FRAME_FLAG

    fun toBinaryString() = flags.toString(2)

    fun toByteArray(): ByteArray {
        return byteArrayOf(flags)
    }

    companion object {

        private const val IS_END_FRAME_FLAG = 0b1000_0000

        fun create(isLastFrame: Boolean): FrameFlags {
            // Only the top bit is ever set here.
            return FrameFlags(if (isLastFrame) 0b1000_0000.toByte() else 0b0000_0000)
        }
    }
}
