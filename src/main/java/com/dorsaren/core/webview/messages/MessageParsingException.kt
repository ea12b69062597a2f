/*
 * Wraps a failure to parse a page message, with the raw message in the text and the original error
 * as the cause.
 */
package com.dorsaren.core.webview.messages

import com.dorsaren.core.webview.RawJsMessage

internal class MessageParsingException(raw: RawJsMessage, cause: Throwable) :
    Exception("Can`t parse message: $raw", cause)
