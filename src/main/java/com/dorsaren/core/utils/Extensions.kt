/*
 * Small helpers for quoting text into a StringBuilder, applying a self-transform only when a flag
 * is set, rendering a throwable as its message plus the full printed trace or as its frames alone,
 * and capturing JsonWriter output as a string.
 */
package com.dorsaren.core.utils

import com.squareup.moshi.JsonWriter
import okio.Buffer
import java.io.PrintWriter
import java.io.StringWriter

internal fun StringBuilder.appendEscaped(str: String): StringBuilder {
    append("\"")
    append(str)
    append("\"")
    return this
}

internal inline fun <T> T.applyIf(condition: Boolean, block: T.() -> T): T {
    return if (condition) block() else this
}

internal fun Throwable.detailedMessage(): String = buildString {
    message?.let { message ->
        append(message)
        append('\n')
    }
    append(getStackTraceString(this@detailedMessage).let { if (it.isEmpty()) null else it })
}

internal fun Throwable.detailedStacktrace(): String = buildString {
    // Only this throwable's own frames are listed, one per line, without message, causes or
    // suppressed exceptions.
    stackTrace.forEach { stackTraceElement ->
        append(stackTraceElement.toString())
        append('\n')
    }
}

private fun getStackTraceString(e: Throwable): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw, false)
    e.printStackTrace(pw)
    pw.flush()
    return sw.toString()
}

/**
 * The block writes through a JsonWriter backed by an in-memory okio Buffer, and the buffer's bytes
 * are then read back as UTF-8.
 */
internal inline fun writeJson(block: JsonWriter.() -> Unit): String = Buffer().use { buffer ->
    JsonWriter.of(buffer).also(block)
    buffer.readUtf8()
}
