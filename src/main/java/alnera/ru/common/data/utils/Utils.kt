package alnera.ru.common.data.utils

import android.content.Context
import android.webkit.WebView

/**
 * Whether this device can show web pages (a WebView can be made); asked once per run.
 */
object Utils {
    @Volatile
    private var isWebViewAvailable: Boolean? = null

    @JvmStatic
    fun isWebViewAvailable(context: Context): Boolean =
        isWebViewAvailable ?: checkWebViewAvailable(context).also { isWebViewAvailable = it }

    /** Asks again (a WebView provider can be installed or removed while the app runs). */
    @JvmStatic
    fun checkWebViewAvailable(context: Context): Boolean = try {
        WebView(context).destroy()
        true
    } catch (e: Throwable) {
        false
    }
}
