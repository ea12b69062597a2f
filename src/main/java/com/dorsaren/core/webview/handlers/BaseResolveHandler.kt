/*
 * Base for handlers of JS resolve messages, which carry a SendMessageContext. invoke passes the
 * context and typed params to doHandle only when the message is a JsResolveMessage whose params
 * are of type T. Otherwise it logs an error. Either way it returns Void, so a mismatched message
 * never produces an error reply.
 */
package com.dorsaren.core.webview.handlers

import com.dorsaren.core.utils.Log
import com.dorsaren.core.webview.JsMessage
import com.dorsaren.core.webview.JsResolveMessage
import com.dorsaren.core.webview.messages.SendMessageContext
import com.dorsaren.core.webview.messages.from_js.MessageParams
import datobfuscated.logging.LogTextFormatter
import kotlin.reflect.KClass
import kotlin.reflect.cast

abstract class BaseResolveHandler<T : MessageParams>(
    private val paramsType: KClass<T>
) : Handler {

    override suspend fun invoke(message: JsMessage): HandlerResult {
        if (message is JsResolveMessage) {
            if (paramsType.isInstance(message.params)) {
                doHandle(
                    context = message.context,
                    params = paramsType.cast(message.params)
                )
                return HandlerResult.Void(message.requestId)
            }
        }
        // This error is logged without checking Log.isDebugEnabled, so it appears in every build.
        val callerName = LogTextFormatter.callerName(Log)
        val text = "illegal message for handler: $message"
        android.util.Log.e("TLPRT_ANDRD", "$callerName $text")
        return HandlerResult.Void(message.requestId)
    }

    abstract suspend fun doHandle(context: SendMessageContext, params: T): Unit

}
