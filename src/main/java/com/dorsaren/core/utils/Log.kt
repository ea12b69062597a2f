package com.dorsaren.core.utils

import com.dorsaren.core.BuildConfig

/**
 * The SDK's logger: debug lines only in debug builds, errors always, under one tag.
 */
internal object Log {
    private const val TAG = "TLPRT_ANDRD"

    val isDebugEnabled: Boolean = BuildConfig.DEBUG

    /**
     * Class and method where the throwable was made, e.g. "WebSocketFacade.startWebSocket".
     */
    fun getName(throwable: Throwable): String =
        throwable.stackTrace.firstOrNull()?.let { "${it.className.substringAfterLast('.')}.${it.methodName}" }.orEmpty()

    inline fun d(message: () -> String) {
        if (isDebugEnabled) d(message())
    }

    fun d(message: String) {
        if (isDebugEnabled) android.util.Log.d(TAG, "${Thread.currentThread().name} $message")
    }

    fun e(message: String) {
        android.util.Log.e(TAG, message)
    }
}
