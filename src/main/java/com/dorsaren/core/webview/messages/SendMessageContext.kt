package com.dorsaren.core.webview.messages

import com.dorsaren.core.webview.NativeSendMessage

import kotlin.coroutines.Continuation

/**
 * A native message that waits for the page's answer: the caller resumes through [continuation];
 * [params] are what the answer's handler needs besides it.
 */
class SendMessageContext(
    val message: NativeSendMessage,
    val continuation: Continuation<Any?>,
    val params: Any?,
)
