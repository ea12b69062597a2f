/*
 * Tracks pending player requests and resolves each suspended open() call with a response built
 * from segment data, a CDN response or an error. A request is registered by open(), may later be
 * tied to a SegmentId, and completes once one of the write methods resumes its continuation;
 * segment data that arrives before any holder carries its id is parked in earlySegmentSources
 * until associateRequestWithSegmentId picks it up. A timer started in open() reports expiry unless
 * data or a confirmation stops it first. The controller mutex guards the request list and the
 * parked sources, while each holder's own mutex guards its flags, buffer and continuation.
 */
package com.dorsaren.core.webview.requests

import androidx.annotation.VisibleForTesting
import com.dorsaren.core.SegmentId
import com.dorsaren.core.internal.RequestInternal
import com.dorsaren.core.internal.ResponseInternal
import com.dorsaren.core.internal.successResponse
import com.dorsaren.core.utils.Log
import com.dorsaren.core.utils.SchedulersProvider
import com.dorsaren.core.utils.toAndroidUri
import com.dorsaren.core.webview.RemoteConfig

import java.io.IOException
import java.util.HashMap

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import okhttp3.Response

import okio.BufferedSource

/**
 * Holders leave the request list in three ways: after both closeRequest and closeSegmentRequest
 * have run, when their buffer reports it was used, or on release().
 */
internal class RequestsControllerImpl(private val remoteConfig: RemoteConfig, schedulersProvider: SchedulersProvider) :
    RequestsController {

    @VisibleForTesting
    internal var onAbortedListener: RequestAbortListener? = null

    @VisibleForTesting
    internal val requests = ArrayList<SegmentRequestHolder>(4)

    @VisibleForTesting
    internal val mutex = Mutex()

    private val requestPayloadMessageTimer = RequestSourceMessageTimerImpl(remoteConfig, schedulersProvider)
    /**
     * SupervisorJob keeps a failing launched child, such as a removal from onBufferUsed, from
     * cancelling the timeout collector started in init.
     */
    private val scope = CoroutineScope(CoroutineName("RequestsController") + SupervisorJob() + schedulersProvider.default())
    /**
     * Keyed by segment id; a second write for the same id before association replaces the first
     * source.
     */
    private val earlySegmentSources = HashMap<SegmentId, BufferedSource>()
    private var onExpiredListener: RequestExpireListener? = null

    init {
        // Each timeout is turned into a RequestContext; a null result means the request was
        // already accepted, so no expiry is reported.
        requestPayloadMessageTimer.onTimeout
            .onEach { request ->
                getRequestContextForExpired(request)?.let {
                    onExpiredListener?.onRequestExpire(it)
                }
            }
            .launchIn(scope)
    }

    /**
     * The holder is registered before suspending, and its continuation is stored before
     * onRequestReady runs, so a write triggered from that callback finds a resumable holder.
     */
    override suspend fun open(request: RequestInternal, onRequestReady: () -> Unit): ResponseInternal {
        val requestHolder = SegmentRequestHolder(request)
        mutex.withLock { requests.add(requestHolder) }
        if (Log.isDebugEnabled) {
            val name = Log.getName(Throwable())
            android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $name: open segment request count=${requests.size}")
        }
        requestPayloadMessageTimer.startRequestTimer(request)
        return suspendCancellableCoroutine { continuation ->
            requestHolder.continuation = continuation
            onRequestReady()
        }
    }

    override fun setOnRequestExpiredListener(listener: RequestExpireListener) {
        onExpiredListener = listener
    }

    override fun setOnRequestAbortedListener(listener: RequestAbortListener) {
        onAbortedListener = listener
    }

    /**
     * Throws if the request was never opened. If data for this segment id was already parked, the
     * timer is stopped and the request is resumed right away with that data.
     */
    override suspend fun associateRequestWithSegmentId(request: RequestInternal, segmentId: SegmentId) {
        if (Log.isDebugEnabled) {
            val name = Log.getName(Throwable())
            android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $name: Associate request with segmentId: $segmentId uri: ${request.uri}")
        }
        val requestHolder = mutex.withLock { getRequestHolderByRequest(request) }
            ?: throw IllegalArgumentException("No request for ${request.uri}")
        requestHolder.mutex.withLock {
            requestHolder.segmentId = segmentId
        }
        val bufferedSource = mutex.withLock { earlySegmentSources.remove(segmentId) }
        if (bufferedSource != null) {
            requestPayloadMessageTimer.stopRequestTimer(request)
            requestHolder.mutex.withLock {
                writeSegmentData(requestHolder, bufferedSource)
            }
        }
    }

    /**
     * An unknown segment id is ignored. Marking the holder accepted makes a later timeout return
     * no context, so no expiry is reported for it.
     */
    override suspend fun confirmRequestFromJs(segmentId: SegmentId) {
        val requestHolder = mutex.withLock { getRequestHolderBySegmentId(segmentId) } ?: return
        requestHolder.mutex.withLock {
            requestHolder.isAccepted = true
        }
        requestPayloadMessageTimer.stopRequestTimer(requestHolder.request)
    }

    override suspend fun getSegmentRequest(segmentId: SegmentId): RequestInternal? =
        mutex.withLock { getRequestHolderBySegmentId(segmentId)?.request }

    /**
     * With no holder for the id yet, the data is parked instead of failing;
     * associateRequestWithSegmentId later consumes it.
     */
    override suspend fun writeSegmentData(segmentId: SegmentId, data: BufferedSource) {
        if (Log.isDebugEnabled) {
            val name = Log.getName(Throwable())
            android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $name: Write segment data for segmentId: $segmentId")
        }
        val requestHolder = mutex.withLock { getRequestHolderBySegmentId(segmentId) }
        if (requestHolder != null) {
            val request = requestHolder.request
            requestPayloadMessageTimer.stopRequestTimer(request)
            requestHolder.mutex.withLock {
                writeSegmentData(requestHolder, data)
            }
        } else {
            mutex.withLock { earlySegmentSources.put(segmentId, data) }
        }
    }

    /**
     * Unlike writeSegmentData, this throws for an unknown id and does not stop the request timer.
     * The player receives a counting decorator over the buffer's stream, and the returned count
     * comes from blockingTotalRead() after the continuation has been resumed.
     */
    override suspend fun writeSegmentDataCounting(segmentId: SegmentId, data: BufferedSource): Long {
        val requestHolder = mutex.withLock { getRequestHolderBySegmentId(segmentId) }
            ?: throw IllegalArgumentException("No request with such segmentId: $segmentId")
        val stateListener = object : RequestBufferStateListener {
            override fun onBufferUsed() {
                this@RequestsControllerImpl.onBufferUsed(requestHolder)
            }

            override fun onBufferAborted() {
                onAbortedListener?.onRequestAbort(RequestContext(requestHolder.request, requestHolder.segmentId, null))
            }
        }
        val buffer = RequestBuffer(data, stateListener)
        val decorator = CountInputStreamDecorator(buffer.playerStream)
        requestHolder.mutex.withLock {
            // The check comes before the assignment, so a second write cannot replace the buffer
            // of an already answered request.
            if (requestHolder.isResumed) {
                throw IllegalStateException("Segment request already resumed with result")
            }
            requestHolder.buffer = buffer
            requestHolder.continuation?.resume(successResponse(uri = requestHolder.request.uri, data = decorator))
            requestHolder.isResumed = true
        }
        return decorator.blockingTotalRead()
    }

    /**
     * Fails the request through writeError, which still resumes the continuation normally rather
     * than with an exception.
     */
    override suspend fun writeSegmentError(segmentId: SegmentId, ex: Exception) {
        val requestHolder = mutex.withLock { getRequestHolderBySegmentId(segmentId) }
            ?: throw IllegalArgumentException("No request with segmentId: $segmentId")
        requestHolder.mutex.withLock {
            writeError(requestHolder, ex)
        }
    }

    /**
     * Looks the holder up by segment id; writeRequestCdnData below does the same by request
     * identity. Both end in writeResponse.
     */
    override suspend fun writeSegmentCdnData(segmentId: SegmentId, response: Response) {
        val requestHolder = mutex.withLock { getRequestHolderBySegmentId(segmentId) }
            ?: throw IllegalArgumentException("No request with segmentId: $segmentId")
        requestHolder.mutex.withLock {
            writeResponse(requestHolder, response)
        }
    }

    override suspend fun writeRequestCdnData(request: RequestInternal, response: Response) {
        val requestHolder = mutex.withLock { getRequestHolderByRequest(request) }
            ?: throw IllegalArgumentException("No request ${request.uri}")
        requestHolder.mutex.withLock {
            writeResponse(requestHolder, response)
        }
    }

    override suspend fun writeRequestError(request: RequestInternal, ex: Exception) {
        val requestHolder = mutex.withLock { getRequestHolderByRequest(request) }
            ?: throw IllegalArgumentException("No request ${request.uri}")
        requestHolder.mutex.withLock {
            writeError(requestHolder, ex)
        }
    }

    /**
     * Closing is two-sided: the buffer is closed and the holder dropped only when closeRequest has
     * also run. For example, closeRequest first sets isClosedRequest and keeps the holder; this
     * call then sees the flag, closes the buffer and removes it.
     */
    override suspend fun closeSegmentRequest(segmentId: SegmentId) {
        if (Log.isDebugEnabled) {
            val name = Log.getName(Throwable())
            android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $name: Close segment request: $segmentId")
        }
        val requestHolder = mutex.withLock { getRequestHolderBySegmentId(segmentId) }
            ?: throw IllegalArgumentException("No segment request with segmentId: $segmentId")

        requestHolder.mutex.withLock {
            requestHolder.isClosedFromJs = true
            if (requestHolder.isClosedRequest) {
                requestHolder.buffer?.close()
                // Takes the controller mutex while the holder mutex is still held.
                mutex.withLock {
                    requests.remove(requestHolder)
                }
            }
        }
    }

    override suspend fun closeRequest(request: RequestInternal) {
        val requestHolder = mutex.withLock { getRequestHolderByRequest(request) }
            ?: throw IllegalArgumentException("No request ${request.uri}")
        requestHolder.mutex.withLock {
            val buffer = requestHolder.buffer
            requestHolder.isClosedRequest = true
            // Closes the buffer and drops the holder only when isClosedFromJs is already set;
            // otherwise the holder stays registered.
            if (requestHolder.isClosedFromJs) {
                buffer?.close()
                mutex.withLock {
                    requests.remove(requestHolder)
                }
            }
        }
    }

    /**
     * Returns null while no buffer is attached to the holder; an unknown id throws.
     */
    override suspend fun getSegmentRequestSource(segmentId: SegmentId): BufferedSource? {
        val requestHolder = mutex.withLock { getRequestHolderBySegmentId(segmentId) }
            ?: throw IllegalArgumentException("No request with segmentId: $segmentId")
        requestHolder.mutex.withLock {
            return requestHolder.buffer?.uploadSource
        }
    }

    override suspend fun exists(request: RequestInternal): Boolean {
        return mutex.withLock { getRequestHolderByRequest(request) } != null
    }

    /**
     * Every registered holder is marked closed on both sides and expired. Any holder not yet
     * answered has its continuation failed with IOException. The list is then cleared, the timer
     * released and the scope cancelled, which also stops the timeout collector.
     */
    override suspend fun release() {
        mutex.withLock {
            requests.forEach { holder ->
                holder.mutex.withLock {
                    holder.isClosedRequest = true
                    holder.isClosedFromJs = true
                    if (!holder.isResumed) {
                        holder.continuation?.resumeWithException(IOException("Release requests"))
                    }
                    holder.isExpired = true
                }
            }
            requests.clear()
        }
        requestPayloadMessageTimer.release()
        scope.cancel()
    }

    /**
     * A request no longer in the list still yields a context with no segment id, so its expiry is
     * reported. An accepted request yields null. Otherwise the holder is marked expired and the
     * context carries its segment id, if one was assigned.
     */
    private suspend fun getRequestContextForExpired(request: RequestInternal): RequestContext? {
        val requestHolder = mutex.withLock { getRequestHolderByRequest(request) }
            ?: return RequestContext(request, null, null)
        if (requestHolder.isAccepted) {
            return null
        }
        requestHolder.mutex.withLock {
            requestHolder.isExpired = true
        }
        return RequestContext(request, requestHolder.segmentId, null)
    }

    /**
     * Must run under the holder mutex. The response body is required; a response without one
     * throws on the non-null assertion. The player gets the status code, final URL and headers of
     * the CDN response, with the body wrapped in a RequestBuffer.
     */
    private fun writeResponse(requestHolder: SegmentRequestHolder, response: Response) {
        if (requestHolder.isResumed) {
            throw IllegalStateException("Segment request already resumed")
        }
        val stateListener = object : RequestBufferStateListener {
            override fun onBufferUsed() {
                this@RequestsControllerImpl.onBufferUsed(requestHolder)
            }

            override fun onBufferAborted() {
                onAbortedListener?.onRequestAbort(RequestContext(requestHolder.request, requestHolder.segmentId, null))
            }
        }
        val buffer = RequestBuffer(response.body!!.source(), stateListener)
        requestHolder.continuation?.resume(
            successResponse(
                statusCode = response.code,
                uri = response.request.url.toAndroidUri(),
                data = buffer.playerStream,
                headers = response.headers.toMultimap(),
            )
        )
        requestHolder.isResumed = true
    }

    /**
     * Callers hold the holder mutex. The buffer is created before the resumed check, so on a
     * duplicate write it is built and then discarded when the exception is thrown.
     */
    private fun writeSegmentData(requestHolder: SegmentRequestHolder, data: BufferedSource) {
        val stateListener = object : RequestBufferStateListener {
            override fun onBufferUsed() {
                this@RequestsControllerImpl.onBufferUsed(requestHolder)
            }

            override fun onBufferAborted() {
                onAbortedListener?.onRequestAbort(RequestContext(requestHolder.request, requestHolder.segmentId, null))
            }
        }
        val buffer = RequestBuffer(data, stateListener)
        if (requestHolder.isResumed) {
            throw IllegalStateException("Segment request already resumed with result")
        }
        requestHolder.buffer = buffer
        requestHolder.continuation?.resume(successResponse(uri = requestHolder.request.uri, data = buffer.playerStream))
        requestHolder.isResumed = true
    }

    /**
     * The continuation completes with status 200; the exception is only carried inside
     * ErrorInputStreamDecorator as the response data.
     */
    private fun writeError(requestHolder: SegmentRequestHolder, ex: Exception) {
        if (requestHolder.isResumed) {
            throw IllegalStateException("Segment request already resumed with result")
        }
        requestHolder.continuation?.resume(
            ResponseInternal(
                statusCode = 200,
                uri = requestHolder.request.uri,
                data = ErrorInputStreamDecorator(ex),
            )
        )
        requestHolder.isResumed = true
    }

    /**
     * Buffer callbacks are not suspending and cannot take the mutex directly, so the removal is
     * launched on the scope. After release() has cancelled the scope, the launched block does not
     * run.
     */
    internal fun onBufferUsed(requestHolder: SegmentRequestHolder) {
        if (Log.isDebugEnabled) {
            val name = Log.getName(Throwable())
            android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $name: remove request with segmentId: ${requestHolder.segmentId ?: "null"} uri: ${requestHolder.request.uri}")
        }
        scope.launch {
            mutex.withLock {
                requests.remove(requestHolder)
            }
        }
    }

    /**
     * For example, with a threshold of 4 and four holders registered, 4 >= 4 gives true.
     */
    override suspend fun shouldBypassRequest(request: RequestInternal): Boolean = mutex.withLock {
        requests.size >= remoteConfig.bypassThreshold
    }

    /**
     * Holders without a segment id never match.
     */
    private fun getRequestHolderBySegmentId(segmentId: SegmentId): SegmentRequestHolder? =
        requests.find { it.segmentId?.let { id -> id == segmentId } ?: false }

    /**
     * Matching uses RequestInternal equality, so the first registered holder whose request is
     * equal to the given one wins.
     */
    private fun getRequestHolderByRequest(request: RequestInternal): SegmentRequestHolder? =
        requests.find { it.request == request }
}
