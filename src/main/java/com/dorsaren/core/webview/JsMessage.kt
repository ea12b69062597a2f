package com.dorsaren.core.webview

import com.dorsaren.core.webview.messages.SendMessageContext
import com.dorsaren.core.webview.messages.from_js.MessageParams

/**
 * A parsed message from the page: the method that handles it, the request it answers and its
 * params.
 */
sealed class JsMessage {
    abstract val method: String
    abstract val requestId: String
    abstract val params: MessageParams
}

/**
 * A call made by the page.
 */
class JsSendMessage(
    override val method: String,
    override val requestId: String,
    override val params: MessageParams,
) : JsMessage() {
    override fun toString(): String = "JsSendMessage(method:$method, requestId:$requestId, params:$params)"
}

/**
 * The page's answer to a native message; it is handled under that message's method.
 */
class JsResolveMessage(
    val context: SendMessageContext,
    override val params: MessageParams,
) : JsMessage() {
    override val method: String get() = context.message.method
    override val requestId: String get() = context.message.requestId

    override fun toString(): String = "JsResolveMessage(method:$method, requestId:$requestId, params:$params)"
}
