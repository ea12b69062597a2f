package com.dorsaren.core.webview.messages

import com.dorsaren.core.webview.JsRawResolveMessage

import java.util.concurrent.ConcurrentHashMap

/**
 * Native messages waiting for the page's answer, by request id; each is answered once.
 */
internal class MessagesResolver {
    private val contexts = ConcurrentHashMap<String, SendMessageContext>()

    fun registerMessageContext(context: SendMessageContext) {
        contexts[context.message.requestId] = context
    }

    fun resolveContext(message: JsRawResolveMessage): SendMessageContext? = contexts.remove(message.requestId)
}
