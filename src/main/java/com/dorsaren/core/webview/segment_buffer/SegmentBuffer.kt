/*
 * Declares a segment byte buffer that write fills from an okio BufferedSource and that is read
 * back through source or inputStream. Reading source may throw ReadAbortException or
 * InterruptedIOException.
 */
package com.dorsaren.core.webview.segment_buffer

import java.io.InputStream
import java.io.InterruptedIOException

import okio.BufferedSource

interface SegmentBuffer {
    @get:Throws(ReadAbortException::class, InterruptedIOException::class)
    val source: BufferedSource

    @Throws(ReadAbortException::class)
    fun write(source: BufferedSource): Long

    fun inputStream(): InputStream

    fun tryClose()

    fun release()

    fun writeError(ex: Exception)

    fun size(): Long
}
