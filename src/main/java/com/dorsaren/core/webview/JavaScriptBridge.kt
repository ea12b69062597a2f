/*
 * Carries messages in both directions between page script and native code in a WebView. Calls from
 * JavaScript arrive on the annotated methods and are wrapped as raw messages. They are queued on
 * an unbounded channel, which consumers read through messages. Native messages are turned into
 * script by toJS and run on the main thread. getConfig also tells the launch state that the page
 * asked for its configuration.
 */
package com.dorsaren.core.webview

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.WorkerThread
import com.squareup.moshi.Moshi
import com.dorsaren.core.utils.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

class JavaScriptBridge(
    val webView: WebView,
    private val requestIdProvider: RequestIdProvider,
    private val moshi: Moshi,
    private val configProvider: JsConfigProvider,
    private val readyState: WebViewLaunchState,
) {
    /**
     * The channel is unbounded, so trySend in the interface methods does not fail for lack of
     * capacity.
     */
    private val receiveMessagesChannel = Channel<RawJsMessage>(Channel.UNLIMITED)

    val messages: ReceiveChannel<RawJsMessage> = receiveMessagesChannel

    @JavascriptInterface
    fun send(method: String, params: String): String {
        Log.d { "<- send method: $method params:$params" }
        // The same id is queued with the message and returned to the caller, which ties the two
        // together.
        val requestId = requestIdProvider.getRequestId()
        receiveMessagesChannel.trySend(JsRawSendMessage(method, JsonValue(params), requestId))
        return requestId
    }

    @JavascriptInterface
    fun resolve(requestId: String, params: String) {
        Log.d { "<- resolve requestId:$requestId $ params:$params" }
        receiveMessagesChannel.trySend(JsRawResolveMessage(requestId, JsonValue(params)))
    }

    @JavascriptInterface
    fun getConfig(): String {
        readyState.onConfigRequested()
        return configProvider
            .jsonConfig
            .also { Log.d { "Provided configs: $it" } }
    }

    @WorkerThread
    suspend fun send(message: NativeMessage) {
        val js = message.toJS(moshi)
        Log.d { "-> message: $js" }
        // evaluateJavascript must run on the WebView's thread, so the call switches to the main
        // dispatcher.
        withContext(Dispatchers.Main) {
            webView.evaluateJavascript(js, null)
        }
    }
}
