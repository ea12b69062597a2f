/*
 * Runs a RequestInternal as a blocking OkHttp call and turns the reply into a HandlerResult. The
 * OkHttp request is built from the uri, headers and method. Replies with a 2xx status become
 * Success, and all others become Error. A success keeps the final url, the possibly gzip-unwrapped
 * stream, the length and the headers, while an error keeps only the status message.
 */
package com.dorsaren.core.http

import android.net.Uri

import androidx.annotation.WorkerThread

import com.dorsaren.core.OkHttpProvider
import com.dorsaren.core.TeleportRequest
import com.dorsaren.core.TeleportRequestException
import com.dorsaren.core.internal.RequestInternal
import com.dorsaren.core.internal.ResponseInternal
import com.dorsaren.core.utils.getContentLength

import java.io.InputStream
import java.util.zip.GZIPInputStream

import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.http.promisesBody

internal class HttpRequestHandler(
    private val okHttpProvider: OkHttpProvider
) : RequestHandler {

    @WorkerThread
    override suspend fun handle(request: RequestInternal): HandlerResult {
        // execute() blocks the calling thread until the reply headers arrive, hence the
        // worker-thread annotation; I/O failures are thrown rather than returned as Error.
        val result = okHttpProvider.get()
            .newCall(
                createRequest(request)
            )
            .execute()

        return when {
            result.isSuccessful -> createSuccess(result)
            else -> createError(result)
        }
    }

    override fun release() {}

    private fun createRequest(request: RequestInternal) = Request.Builder()
        .url(request.uri.toString())
        .addHeaders(request)
        .setRequestMethod(request)
        .build()

    private fun Request.Builder.addHeaders(request: RequestInternal) = apply {
        // Each map entry adds one header, so a Map can never send the same header name twice.
        for ((name, value) in request.headers)
            addHeader(name, value)
    }

    private fun Request.Builder.setRequestMethod(request: RequestInternal) = apply {
        // Any method other than Post or Head falls back to GET.
        when (val httpMethod = request.httpMethod) {
            is TeleportRequest.HttpMethod.Post -> post(httpMethod.body.toRequestBody())
            is TeleportRequest.HttpMethod.Head -> head()
            else -> get()
        }
    }

    /**
     * The stream is built first because the length reported depends on whether it got wrapped in
     * gzip.
     */
    private fun createSuccess(result: Response): HandlerResult {
        val stream = result.getStream()
        return HandlerResult.Success(
            ResponseInternal(
                result.getUri(),
                stream,
                // An unwrapped gzip body is longer than the length the headers give.
                if (stream is GZIPInputStream) ResponseInternal.LENGTH_UNSET else result.getContentLength().toInt(),
                result.headers.toMultimap()
            )
        )
    }

    private fun createError(result: Response): HandlerResult {
        // The error result carries only the message, so the body is closed here or nothing would
        // release it.
        result.body?.close()
        return HandlerResult.Error(
            TeleportRequestException(result.message)
        )
    }

    private fun Response.getStream(): InputStream {
        val stream = body?.byteStream() ?: throw RuntimeException()
        // The header name is matched case-insensitively; only gzip is unwrapped, and other
        // encodings pass through unchanged. A reply without a body (HEAD, 204, 304) has nothing to unwrap.
        return if ("gzip".equals(header("Content-Encoding"), true) && promisesBody())
            GZIPInputStream(stream)
        else
            stream
    }

    /**
     * Response.request is the last request sent, so after a redirect this url differs from the one
     * asked for.
     */
    private fun Response.getUri() = request.url.toAndroidUri()

    private fun HttpUrl.toAndroidUri() = Uri.parse(toString())
}
