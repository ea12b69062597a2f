/*
 * Passes segment statistics sent by the WebView script to an optional listener taken from the
 * configuration, then answers with an empty result for the request token. Without a listener, the
 * params are never converted.
 */
package com.dorsaren.core.webview.handlers

import com.dorsaren.core.SegmentStat
import com.dorsaren.core.TeleportConfiguration
import com.dorsaren.core.webview.messages.from_js.SegmentStatParams

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SegmentStatHandler(
    configuration: TeleportConfiguration,
) : BaseHandler<SegmentStatParams>(SegmentStatParams::class) {

    private val segmentStatListener = configuration.segmentStatListener

    override suspend fun doHandle(method: String, token: String, params: SegmentStatParams): HandlerResult {
        // The listener runs on the main dispatcher, and any exception it throws is dropped, so the
        // reply is still sent.
        segmentStatListener?.let {
            val stat = params.toSegmentStat()
            invokeQuietly(it, stat)
        }
        return voidResult(token)
    }

    /** Calls the listener on the main thread, ignoring any failure it raises. */
    private suspend fun invokeQuietly(function: (SegmentStat) -> Unit, stat: SegmentStat) {
        withContext(Dispatchers.Main) {
            runCatching { function(stat) }
        }
    }

}
