package com.dorsaren.core

import android.net.Uri

import java.io.InputStream

/**
 * Represents a response sent from Teleport.
 *
 * @property uri Http request uri. Can differ from Teleport request uri in case of redirects.
 * @property stream Content stream.
 * @property contentLength Content stream's length.
 * @property headers Response headers.
 */
data class TeleportResponse(
    val uri: Uri,
    val stream: InputStream,
    val contentLength: Int,
    val headers: Map<String, List<String>>,
) {
    /**
     * Closes response's stream
     */
    fun close() {
        // The response owns its stream; call this once done reading so the stream does not stay
        // open.
        stream.close()
    }
}
