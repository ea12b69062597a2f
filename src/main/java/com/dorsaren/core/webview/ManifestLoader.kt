/*
 * Fetches a manifest over HTTP and returns its body as a stream, unwrapping gzip when the response
 * says so. loadManifest sends the request's URI and headers through HttpLoader. On success it
 * wraps the stream, URI, length and headers in a ResponseInternal. Otherwise it closes the body
 * and throws IOException with the status message.
 */
package com.dorsaren.core.webview

import com.dorsaren.core.internal.RequestInternal
import com.dorsaren.core.internal.ResponseInternal
import java.io.IOException
import java.io.InputStream
import java.util.zip.GZIPInputStream
import okhttp3.Response

class ManifestLoader(
    private val httpLoader: HttpLoader
) {

    @Suppress("TooGenericExceptionThrown")
    private fun getStream(response: Response): InputStream {
        val body = response.body ?: throw RuntimeException()
        val input = body.byteStream() ?: throw RuntimeException()
        // The header match ignores case, so "GZIP" also triggers decompression.
        return if ("gzip".equals(response.header("Content-Encoding"), true)) {
            GZIPInputStream(input)
        } else {
            input
        }
    }

    fun loadManifest(
        request: RequestInternal
    ): ResponseInternal {
        val string = request.uri.toString()

        return httpLoader.load(string, request.headers).let { response ->
            val body = response.body
            if (response.isSuccessful && body != null) {
                val stream = getStream(response)
                ResponseInternal(
                    request.uri,
                    stream,
                    // An unwrapped gzip body is longer than the length the headers give.
                    if (stream is GZIPInputStream) ResponseInternal.LENGTH_UNSET else body.contentLength().toInt(),
                    response.headers.toMultimap()
                )
            } else {
                // Closing here releases the connection, since the caller never receives this body.
                body?.close()
                throw IOException(response.message)
            }
        }
    }


}
