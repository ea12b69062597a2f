/*
 * Holds a handler's outcome: an exception on failure, or an internal response.
 */
package com.dorsaren.core.http

import com.dorsaren.core.internal.ResponseInternal

internal sealed class HandlerResult {
    class Error(val exception: Exception) : HandlerResult()

    class Success(val response: ResponseInternal) : HandlerResult()
}
