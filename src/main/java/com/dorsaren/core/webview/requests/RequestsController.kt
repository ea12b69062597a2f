package com.dorsaren.core.webview.requests

import com.dorsaren.core.internal.RequestInternal
import com.dorsaren.core.internal.ResponseInternal
import okhttp3.Response
import okio.BufferedSource

/**
 * Requests are addressed either by RequestInternal or by a segment ID string.
 * associateRequestWithSegmentId links the two, so the segment-keyed calls can find a request
 * opened through this interface.
 */
internal interface RequestsController {

    /**
     * Sets the listener to be called when the request is aborted.
     * Aborted means that the request was canceled before we could finish processing it.
     */
    fun setOnRequestAbortedListener(listener: RequestAbortListener)

    /**
     * Sets the listener to be called when the request is expired.
     * Expired means that the request was in the queue for too long.
     */
    fun setOnRequestExpiredListener(listener: RequestExpireListener)

    /**
     * Checks if a given request exists in the queue.
     */
    suspend fun exists(request: RequestInternal): Boolean

    /**
     * Opens a connection for a given request if it's present in the queue.
     * Use `exists` method before calling it.
     * The pending request could not be opened more than once.
     */
    suspend fun open(
        request: RequestInternal,
        onRequestReady: () -> Unit,
    ): ResponseInternal

    /**
     * Associates a request with its segment ID. This is used to match pending requests
     * to their corresponding cache keys.
     */
    suspend fun associateRequestWithSegmentId(request: RequestInternal, segmentId: String)

    /**
     * Retrieves a request by its segment cache key.
     * If the corresponding request is not found, returns null.
     */
    suspend fun getSegmentRequest(segmentId: String): RequestInternal?

    /**
     * Returns the data source of a pending segment request by its cache key.
     * The client is responsible for consuming this source.
     *
     * @return the segment data source, or null if there is none.
     */
    suspend fun getSegmentRequestSource(segmentId: String): BufferedSource?

    /**
     * Marks that the client has closed the connection for given segment id.
     */
    suspend fun closeSegmentRequest(segmentId: String)

    /**
     * Sends an error to the JS side for a given segment ID.
     */
    suspend fun writeSegmentError(segmentId: String, exception: Exception)

    /**
     * Sends data to the JS side for a pending segment by its cache key. Returns number of bytes written.
     */
    @Throws(InterruptedException::class)
    suspend fun writeSegmentDataCounting(
        segmentId: String,
        data: BufferedSource,
    ): Long

    /**
     * Sends data to the JS side for a given pending segment by its cache key.
     */
    suspend fun writeSegmentData(segmentId: String, data: BufferedSource)

    /**
     * Sends CDN response data to the JS side for a given pending segment.
     */
    suspend fun writeSegmentCdnData(segmentId: String, response: Response)

    /**
     * Sends CDN response data to the JS side for a given pending request.
     */
    suspend fun writeRequestCdnData(request: RequestInternal, response: Response)

    /**
     * This is the RequestInternal-keyed counterpart of writeSegmentError. Use it for requests that
     * are addressed directly rather than through a segment ID.
     */
    suspend fun writeRequestError(request: RequestInternal, exception: Exception)

    /**
     * Closes the connection for a given request.
     */
    suspend fun closeRequest(request: RequestInternal)

    /**
     * Confirms that request is fully processed by JS and could be disposed of.
     */
    suspend fun confirmRequestFromJs(segmentId: String)

    /**
     * Checks if the given request is already present in the player and should be bypassed.
     */
    suspend fun shouldBypassRequest(request: RequestInternal): Boolean

    /**
     * Performs an internal cleanup.
     */
    suspend fun release()
}
