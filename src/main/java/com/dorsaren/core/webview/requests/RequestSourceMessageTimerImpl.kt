/*
 * Tracks a timeout for each request. startRequestTimer launches a coroutine that waits the remote
 * timeout and then emits the request on onTimeout, unless stopRequestTimer cancels it first. The
 * job map is guarded by a mutex. SupervisorJob keeps one failing timer from cancelling the others.
 */
package com.dorsaren.core.webview.requests

import com.dorsaren.core.internal.RequestInternal
import com.dorsaren.core.utils.Log
import com.dorsaren.core.utils.SchedulersProvider
import com.dorsaren.core.webview.RemoteConfig
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class RequestSourceMessageTimerImpl(
    private val remoteConfig: RemoteConfig,
    schedulersProvider: SchedulersProvider
) : RequestSourceMessageTimer {

    private val scope = CoroutineScope(
        schedulersProvider.default() +
                CoroutineName("SegmentRequestSourceMessageTimer") +
                SupervisorJob()
    )

    /**
     * Rendezvous channel with no buffer: send suspends until an onTimeout collector takes the
     * request, so a fired job stays alive until then.
     */
    private val timeoutChannel = Channel<RequestInternal>()

    /**
     * Each element reaches only one collector; with several collectors, timeouts are split among
     * them.
     */
    override val onTimeout: Flow<RequestInternal> = timeoutChannel.receiveAsFlow()

    private val runningTimers = HashMap<RequestInternal, Job>()
    private val mutex = Mutex()

    override suspend fun startRequestTimer(request: RequestInternal) {
        if (Log.isDebugEnabled) {
            val name = Log.getName(Throwable())
            val message = "start request timer: ${request.uri}"
            android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $name: $message")
        }

        val timeout = remoteConfig.getRequestJsTimeoutMs()

        // A zero or negative timeout starts nothing and leaves any existing timer for this request
        // running.
        if (timeout <= 0) return

        mutex.withLock {
            // Starting again restarts the countdown: with a 5 s timeout, starts at 0 s and 3 s
            // fire once, at 8 s.
            runningTimers.remove(request)?.cancel()

            val job = scope.launch {
                delay(timeout)

                timeoutChannel.send(request)
            }

            // The entry stays in the map after the job fires, until it is stopped or released.
            runningTimers[request] = job
        }
    }

    override suspend fun stopRequestTimer(request: RequestInternal) {
        if (Log.isDebugEnabled) {
            val name = Log.getName(Throwable())
            val message = "stop request timer: ${request.uri}"
            android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $name: $message")
        }

        mutex.withLock { runningTimers.remove(request)?.cancel() }
    }

    /**
     * Cancels the jobs only; the scope stays active, so later starts still work.
     */
    override suspend fun release() {
        mutex.withLock {
            runningTimers.values.forEach { it.cancel() }
            runningTimers.clear()
        }
    }
}
