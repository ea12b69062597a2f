package com.dorsaren.core.webview

/**
 * The page cannot serve this request; it is loaded directly instead.
 */
internal class UnprocessedRequestException : Exception {
    constructor(message: String) : super(message)

    constructor(cause: Throwable) : super(cause.message, cause)
}
