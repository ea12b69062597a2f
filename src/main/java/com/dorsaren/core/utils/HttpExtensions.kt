/*
 * Works out a response body length from the Content-Length header and, when present, a "bytes
 * start-end/total" Content-Range header. Parse failures are logged and the header length is
 * returned.
 */
package com.dorsaren.core.utils

import datobfuscated.logging.messagePrefix
import okhttp3.Response
import okhttp3.internal.headersContentLength
import okhttp3.internal.toLongOrDefault
import java.util.regex.Pattern
import kotlin.math.max

private val CONTENT_RANGE_WITH_START_AND_END = Pattern.compile("bytes (\\d+)-(\\d+)/(?:\\d+|\\*)")

internal fun Response.getContentLength(): Long {
    var contentLength = headersContentLength()
    header("Content-Range")?.apply {
        if (isNotBlank()) {
            val matcher = CONTENT_RANGE_WITH_START_AND_END.matcher(this)
            if (matcher.matches()) {
                try {
                    // The range is inclusive, so "bytes 0-499" gives 499 - 0 + 1 = 500.
                    val contentRangeLength = matcher.group(2).toLongOrDefault(0) - matcher.group(1).toLongOrDefault(0) + 1
                    // A negative header length is returned unchanged. A known length that differs
                    // from the range becomes the larger of the two, e.g. 300 and 500 give 500.
                    if (contentLength >= 0 && contentLength != contentRangeLength) {
                        contentLength = max(contentLength, contentRangeLength)
                    }
                } catch (e: Exception) {
                    android.util.Log.e("TLPRT_ANDRD", "${Log.messagePrefix()} ${e.detailedMessage()}")
                }
            }
        }
    }
    return contentLength
}
