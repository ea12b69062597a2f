package com.dorsaren.core.webview

import java.util.concurrent.atomic.AtomicLong

/**
 * Ids of the messages exchanged with the page, unique for this provider.
 */
class RequestIdProvider {
    private val lastId = AtomicLong()

    fun getRequestId(): String = lastId.incrementAndGet().toString()
}
