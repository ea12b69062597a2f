/*
 * Carries a response's uri, body stream, length and headers through the pipeline and converts them
 * into the public TeleportResponse. LENGTH_UNSET marks an unknown length, and EMPTY is a
 * zero-length response with an empty uri.
 */
package com.dorsaren.core.internal

import android.net.Uri

import com.dorsaren.core.TeleportResponse

import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * Internal counterpart of [TeleportResponse].
 * Data type that flows through Teleport's pipeline.
 */
data class ResponseInternal(
    val uri: Uri,
    val stream: InputStream,
    val contentLength: Int = LENGTH_UNSET,
    val headers: Map<String, List<String>> = emptyMap()
) {

    fun toTeleportResponse() = TeleportResponse(
        uri,
        stream,
        contentLength,
        headers
    )

    companion object {
        const val LENGTH_UNSET = -1
        val EMPTY = ResponseInternal(Uri.EMPTY, ByteArrayInputStream(ByteArray(0)), 0)
    }
}
