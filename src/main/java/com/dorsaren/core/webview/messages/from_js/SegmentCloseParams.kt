/*
 * Holds the segment id for a close message and parses it from a source through the Moshi adapter
 * for this class. The nullable result follows the signature of JsonAdapter.fromJson.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.SegmentId
import okio.BufferedSource

/**
 * Parameters for closing a segment.
 */
@JsonClass(generateAdapter = true)
data class SegmentCloseParams(
    override val segmentId: SegmentId,
) : TerminalParams {
    companion object Factory : MessageParamsFactory<SegmentCloseParams> {
        override fun create(
            moshi: Moshi,
            source: BufferedSource,
        ): SegmentCloseParams? = moshi.adapter(SegmentCloseParams::class.java).fromJson(source)
    }
}
