/*
 * Downloads segment data over HTTP on the IO dispatcher and writes it into the buffer that an
 * earlier open registered under the segment id. It then answers the request with load timings or
 * an error. CDN downloads reuse the headers stored with the original request. The other kind
 * carries its own headers and a timeout that covers the whole load and write. Each load creates a
 * metrics context that records the start time, the time the loader returns and the time writing
 * ends. Most exception paths also write the error into the buffer, so its reader sees the failure
 * too.
 */
package com.dorsaren.core.webview.handlers

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.metrics.TimeMilestoneMeasurer
import com.dorsaren.core.utils.Log
import com.dorsaren.core.utils.SchedulersProvider
import com.dorsaren.core.utils.detailedMessage
import com.dorsaren.core.webview.HttpLoader
import com.dorsaren.core.webview.JsonRepresented
import com.dorsaren.core.webview.RequestsHolder
import com.dorsaren.core.webview.messages.from_js.CdnSegmentDownloadParams
import com.dorsaren.core.webview.messages.from_js.NodrSegmentDownloadParams
import com.dorsaren.core.webview.messages.from_js.SegmentDownloadParams
import com.dorsaren.core.webview.segment_buffer.ReadAbortException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Обрабатывает загрузку файлов данных
 */
internal class SegmentDownloadHandler(
    private val segmentLoader: HttpLoader,
    private val requestsHolder: RequestsHolder,
    private val timeMilestoneMeasurer: TimeMilestoneMeasurer,
    private val schedulersProvider: SchedulersProvider
) : BaseHandler<SegmentDownloadParams>(SegmentDownloadParams::class) {
    override suspend fun doHandle(type: String, requestId: String, params: SegmentDownloadParams): HandlerResult = withContext(schedulersProvider.io()) {
        val result = when (params) {
            is CdnSegmentDownloadParams -> loadFromCdn(params)
            is NodrSegmentDownloadParams -> loadFromNodr(params)
        }
        syncResult(requestId, result)
    }

    fun loadFromCdn(params: CdnSegmentDownloadParams): JsonRepresented {
        val segmentId = params.segmentId
        // Headers are read first; if no buffer is registered, the let block is skipped and the
        // method falls through to the unknown-id result.
        val requestHeaders = requestsHolder.getRequestHeaders(segmentId)
        requestsHolder.getRequestBuffer(segmentId)?.let { buffer ->
            val loadingMetrics = SegmentLoadMetricsContext()
            // This return exits loadFromCdn itself, so the final line runs only when no buffer
            // exists.
            return try {
                val response = segmentLoader.load(params.url, requestHeaders)
                // The first-bytes time is taken when load returns, before any body bytes are
                // copied into the buffer.
                loadingMetrics.onFirstBytes()
                response.body?.source()?.let { inputSource ->
                    val writtenBytes = buffer.write(inputSource)
                    loadingMetrics.onLoadingEnd(writtenBytes)
                    SegmentLoadResult(loadingMetrics.getStat())
                } ?: unknownError("Body from response is null")
            } catch (e: ReadAbortException) {
                // A read abort is not written back into the buffer; only the abort error is
                // returned.
                Log.e("load segment=$segmentId from CDN read abort")
                abortReadError()
            } catch (e: SocketTimeoutException) {
                // These specific catches must come before the generic Exception clause, or they
                // would be reported as unknown errors. Unlike a read abort, a socket timeout is
                // also written into the buffer.
                Log.d("load segment from CDN error: ${e.detailedMessage()}")
                buffer.writeError(e)
                abortReadError()
            } catch (e: Exception) {
                buffer.writeError(e)
                unknownError(e.detailedMessage())
            }
        }
        return unknownSegmentIdRequest(segmentId, "SegmentDownloadHandler.loadFromCdn")
    }

    suspend fun loadFromNodr(params: NodrSegmentDownloadParams): JsonRepresented {
        val segmentId = params.segmentId
        val buffer = requestsHolder.getRequestBuffer(segmentId) ?: return unknownSegmentIdRequest(segmentId, "SegmentDownloadHandler.loadFromNodr")
        try {
            // When the timeout expires, TimeoutCancellationException is caught below and control
            // falls through to the timeout error; a completed load returns from inside this block.
            return withTimeout(params.timeout) { // обрабатываем taimaut локально
                val metricsContext = SegmentLoadMetricsContext()
                try {
                    val response = segmentLoader.load(params.url, params.headers)
                    metricsContext.onFirstBytes()
                    response.body?.source()?.let { source ->
                        val loadedBytesCount = buffer.write(source)
                        metricsContext.onLoadingEnd(loadedBytesCount)
                        SegmentLoadResult(metricsContext.getStat())
                    } ?: unknownError("Body from response is null")
                } catch (e: IOException) {
                    // Only IOException is caught here. The buffer receives the error, and the
                    // request gets an unknown error carrying the exception message.
                    buffer.writeError(e)
                    handleLoadingError(e)
                }
            }
        } catch (e: TimeoutCancellationException) {
            Log.d("load segment=$segmentId from NODR timeout: ${params.timeout}")
        }
        // Reached only after the timeout has fired.
        return timeoutLoadError()
    }

    /**
     * Timeouts are reported with code 0 and reason "timeout".
     */
    private fun timeoutLoadError() = JsHandlerError(code = 0, reason = "timeout")

    /**
     * The start time is taken at construction, so the context should be created right before the
     * load begins.
     */
    class SegmentLoadMetricsContext {
        private var startTimestamp = System.currentTimeMillis()
        private var firstBytesTimestamp: Long = 0
        private var lastByteTimeStamp: Long = 0
        private var size: Long = 0

        // Example: started at 1000 ms, first bytes at 1120 and end at 1500 with 2048 bytes gives
        // size 2048, ttfb 120 and ttlb 500.
        fun getStat() = SegmentReadMetrics(size, firstBytesTimestamp - startTimestamp, lastByteTimeStamp - startTimestamp)
        fun onFirstBytes() {
            firstBytesTimestamp = System.currentTimeMillis()
        }

        fun onLoadingEnd(size: Long) {
            this.size = size
            lastByteTimeStamp = System.currentTimeMillis()
        }
    }

    private fun handleLoadingError(e: IOException): JsHandlerError {
        return when (e) {
            is UnknownHostException, is SocketTimeoutException -> unknownError(e.message ?: "")
            else -> unknownError(e.message ?: "")
        }
    }

    private fun errorLoad(code: Int, errorMessage: String) =
        JsHandlerError(code = code, reason = errorMessage)

    /**
     * Holds durations in milliseconds relative to the start time, not absolute timestamps.
     */
    data class SegmentReadMetrics(var size: Long, val ttfb: Long, val ttlb: Long)

    @JsonClass(generateAdapter = true)
    data class SegmentLoadStat(val payloadSize: Long, val ttfb: Long, val ttlb: Long) {
        // Builds a JSON-like text by hand, separately from the generated Moshi adapter.
        override fun toString(): String {
            return "{\"payloadSize\": $payloadSize, \"ttfb\":$ttfb, \"ttlb\":$ttlb }"
        }

    }

    @JsonClass(generateAdapter = true)
    data class SegmentLoadResult(val status: String, val stat: SegmentLoadStat) : JsonRepresented {
        /**
         * A result built from metrics always has status "ok"; failures are returned as
         * JsHandlerError instead.
         */
        constructor(metrics: SegmentReadMetrics) : this("ok", SegmentLoadStat(metrics.size, metrics.ttfb, metrics.ttlb))

        override fun toJson(moshi: Moshi): String {
            return moshi.adapter(SegmentLoadResult::class.java).toJson(this)
        }
    }
}
