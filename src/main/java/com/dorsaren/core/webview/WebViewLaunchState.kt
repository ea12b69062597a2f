/*
 * Tracks the WebView's launch lifecycle and the readiness of its JS side, for callers on several
 * threads. The start flags move from not started, to in progress, to started. isNeedStartWebView
 * reads them under the same lock as the two methods that set them, so a caller can decide whether
 * to begin a start. onConfigRequested marks the page ready for the manifest and messages, and
 * releases onJsLoaded. onConfigReceived then records whether segments may be sent.
 */
package com.dorsaren.core.webview

import com.dorsaren.core.TeleportConfiguration
import com.dorsaren.core.utils.Log
import datobfuscated.logging.LogTextFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class WebViewLaunchState(private val configuration: TeleportConfiguration) {

    /**
     * A StateFlow skips values equal to its current one, so only the first onConfigRequested
     * produces an emission; later calls change nothing for collectors.
     */
    private val _onJsLoaded = MutableStateFlow(false)
    @Volatile
    var isReadyForSegments: Boolean = false
        private set
    @Volatile
    private var isWebViewStartInProgress: Boolean = false
    @Volatile
    private var isWebViewStarted: Boolean = false
    @Volatile
    private var isReadyForManifest: Boolean = false

    /**
     * Becomes true at the same moment as the manifest flag, in onConfigRequested.
     */
    val isReadyForMessages
        get() = isReadyForManifest

    // Emits Unit once the JS side has requested its config
    val onJsLoaded: Flow<Unit>
        get() = _onJsLoaded.asSharedFlow().filter { it }.map {}

    fun onConfigReceived(isReadyForSegments: Boolean) {
        if (Log.isDebugEnabled) {
            val callerName = LogTextFormatter.callerName(Log)
            val text = "on config received isEnabled=$isReadyForSegments"
            android.util.Log.d(
                "TLPRT_ANDRD",
                LogTextFormatter.concat(Thread.currentThread().name, ' ', callerName, ": ", text)
            )
        }
        // The listener runs before the new flag is stored, so a listener reading
        // isReadyForSegments still sees the previous value.
        configuration.teleportConfiguredListener?.invoke()
        this.isReadyForSegments = isReadyForSegments
    }

    fun onConfigRequested() {
        if (Log.isDebugEnabled) {
            val callerName = LogTextFormatter.callerName(Log)
            android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $callerName: on config requested")
        }
        isReadyForManifest = true
        _onJsLoaded.tryEmit(true)
    }

    @Synchronized
    fun isNeedStartWebView(): Boolean {
        return !isWebViewStarted && !isWebViewStartInProgress
    }

    @Synchronized
    fun onWebViewStartInProgress() {
        if (Log.isDebugEnabled) {
            val name = Log.getName(Throwable())
            android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $name: on webView start in progress")
        }
        isWebViewStartInProgress = true
    }

    @Synchronized
    fun onWebViewStarted() {
        if (Log.isDebugEnabled) {
            val name = Log.getName(Throwable())
            android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $name: on webView started")
        }
        // Both flags change inside one locked call, so isNeedStartWebView cannot see them both
        // false between the two writes.
        isWebViewStartInProgress = false
        isWebViewStarted = true
    }

    override fun toString() = """
            WebViewState { 
                "isStartingInProgress": $isWebViewStartInProgress, 
                "isStarted": $isWebViewStarted, 
                "readyForManifest": $isReadyForManifest
                "readyForSegments": $isReadyForSegments
            }
        """.trimIndent()

}
