/*
 * Adapts TeleportApi to ExoPlayer's DataSource contract. open turns the DataSpec into a
 * TeleportRequest, executes it, skips to the requested position and works out how many bytes
 * remain; read then pulls from the response stream within that limit. currentResponse, bytesToRead
 * and isOpened are set by open and reset by close, so calls run open, then any number of reads,
 * then close. Failures are rethrown as DataSourceException with a network error code.
 */
package com.dorsaren.sdk

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSourceException
import com.google.android.exoplayer2.upstream.DataSpec
import com.dorsaren.core.TeleportApi
import com.dorsaren.core.TeleportRequest
import com.dorsaren.core.TeleportResponse
import com.dorsaren.core.utils.Log
import com.dorsaren.core.utils.detailedMessage
import com.dorsaren.core.webview.segment_buffer.ReadTimeoutException
import datobfuscated.logging.LogTextFormatter
import java.io.IOException
import java.net.SocketTimeoutException

class TeleportDataSource(
    private val teleportApi: TeleportApi
) : BaseDataSource(true) {

    /**
     * Volatile so that getUri, getResponseHeaders or close on another thread see the response last
     * set by open.
     */
    @Volatile
    private var currentResponse: TeleportResponse? = null
    /**
     * Bytes still allowed to be read. C.LENGTH_UNSET means the count is unknown, so read does not
     * cap requests.
     */
    private var bytesToRead = 0
    /**
     * Set only once a response arrives, so close reports transferEnded only for a transfer that
     * transferStarted announced.
     */
    private var isOpened: Boolean = false

    private fun createTeleportRequest(spec: DataSpec): TeleportRequest {
        return TeleportRequest(
            uri = spec.uri,
            httpMethod = spec.getHttpMethod(),
            headers = spec.httpRequestHeaders
        )
    }

    /**
     * Only POST and HEAD are mapped; any other method becomes GET. A POST without a body sends an
     * empty array.
     */
    private fun DataSpec.getHttpMethod(): TeleportRequest.HttpMethod = when (httpMethod) {
        DataSpec.HTTP_METHOD_POST -> TeleportRequest.HttpMethod.Post(
            body = httpBody ?: ByteArray(0)
        )
        DataSpec.HTTP_METHOD_HEAD -> TeleportRequest.HttpMethod.Head
        else -> TeleportRequest.HttpMethod.Get
    }

    override fun close() {
        try {
            currentResponse?.close()
        } catch (e: Exception) {
            val prefix = LogTextFormatter.prefix(Log)
            val message = "close current response error: ${e.detailedMessage()}"
            android.util.Log.e("TLPRT_ANDRD", "$prefix $message")
        }
        currentResponse = null
        bytesToRead = 0
        if (isOpened) {
            transferEnded()
            isOpened = false
        }
    }

    override fun getResponseHeaders(): Map<String, List<String>> {
        return currentResponse?.headers ?: emptyMap()
    }

    override fun getUri(): Uri? {
        return this.currentResponse?.uri
    }

    @Throws(DataSourceException::class)
    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        val teleportRequest = createTeleportRequest(spec = dataSpec)

        return try {
            val response = teleportApi.execute(teleportRequest)
            currentResponse = response

            isOpened = true
            transferStarted(dataSpec)

            val contentLength: Int = response.contentLength
            // Determine the length of the data to be read, after skipping.
            var bytesToRead = C.LENGTH_UNSET
            val bytesToSkip = if (dataSpec.position == 0L) 0L else dataSpec.position

            // Example: a 1000-byte response with position 1200 fails with POSITION_OUT_OF_RANGE
            // before anything is skipped.
            if (contentLength != C.LENGTH_UNSET && bytesToSkip > contentLength) {
                throwOutOfRangeException()
            }

            if (bytesToSkip > 0) {
                skipBytes(bytesToSkip, response)
            }
            // The requested length takes priority. Otherwise the remainder is derived:
            // contentLength 1000 and position 200 give 800. With neither known, the value stays
            // C.LENGTH_UNSET.
            if (dataSpec.length != C.LENGTH_UNSET.toLong()) {
                bytesToRead = dataSpec.length.toInt()
            } else if (contentLength != C.LENGTH_UNSET) {
                bytesToRead = contentLength - bytesToSkip.toInt()
            }
            this.bytesToRead = bytesToRead

            bytesToRead.toLong()
        } catch (e: Exception) {
            // A failure after transferStarted leaves isOpened true, so the later close still calls
            // transferEnded.
            android.util.Log.e("TLPRT_ANDRD", LogTextFormatter.prefix(Log) + " " + e.detailedMessage())
            throwDataSourceException(e)
        }
    }

    @Throws(IOException::class)
    private fun skipBytes(bytesToSkip: Long, response: TeleportResponse) {
        var bytesToSkip = bytesToSkip

        // Skips by reading into a 4096-byte scratch buffer in chunks and counts the skipped bytes
        // as transferred. Reaching end of input first means the position lay past the data.
        val skipBuffer = ByteArray(4096)
        while (bytesToSkip > 0) {
            val readLength =
                bytesToSkip.toInt().coerceAtMost(4096)
            val read = response.stream.read(skipBuffer, 0, readLength)
            if (read == C.RESULT_END_OF_INPUT) {
                throwOutOfRangeException()
            }
            bytesToSkip -= read.toLong()
            bytesTransferred(read)
        }
    }

    @Throws(DataSourceException::class)
    private fun throwOutOfRangeException(): Nothing {
        throw DataSourceException(DataSourceException.POSITION_OUT_OF_RANGE)
    }

    @Throws(DataSourceException::class)
    private fun throwDataSourceException(e: Exception): Nothing {
        // The code and message come from the cause when there is one, so a wrapper exception's own
        // text is dropped.
        val errorCode = e.getErrorCode()
        val message: String? = e.getMessage()
        throw DataSourceException(message, e, errorCode)
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        // A zero-length request returns 0 even after all bytes are consumed; only after that check
        // is the remaining count tested for end of input.
        if (readLength == 0) {
            return 0
        }
        if (bytesToRead == 0) {
            return C.RESULT_END_OF_INPUT
        }

        var readLength = readLength
        // Example: with 300 bytes left and readLength 4096, the stream is asked for 300.
        if (bytesToRead != C.LENGTH_UNSET) {
            readLength = bytesToRead.coerceAtMost(readLength)
        }

        // With no response, as before open or after close, this throws a connection-failed
        // DataSourceException.
        val read = currentResponse?.stream?.let { dataSourceStream ->
            try {
                dataSourceStream.read(buffer, offset, readLength)
            } catch (e: Exception) {
                throwDataSourceException(e)
            }
        } ?: throw DataSourceException(PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)

        // Non-positive results such as C.RESULT_END_OF_INPUT pass through without changing the
        // remaining count.
        if (read > 0) {
            if (bytesToRead != C.LENGTH_UNSET) {
                bytesToRead -= read
            }
            bytesTransferred(read)
        }
        return read
    }

    private fun Exception.getErrorCode(): Int {
        // Only the cause is inspected, so a timeout thrown directly rather than wrapped maps to
        // the connection-failed code.
        return if (cause is SocketTimeoutException || cause is ReadTimeoutException) {
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
        } else {
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
        }
    }

    private fun Exception.getMessage() = if (cause != null) {
        cause?.message
    } else {
        message
    }
}
