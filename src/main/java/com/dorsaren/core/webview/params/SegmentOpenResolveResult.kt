/*
 * Describes the parameters of a message from JavaScript that name one segment. The companion
 * serves as the MessageParamsFactory and parses those parameters from a JSON source through the
 * Moshi adapter for this class.
 */
package com.dorsaren.core.webview.params

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.SegmentId
import com.dorsaren.core.webview.messages.from_js.MessageParamsFactory
import com.dorsaren.core.webview.messages.from_js.SegmentParams
import okio.BufferedSource

@JsonClass(generateAdapter = true)
data class SegmentOpenResolveResult(override val segmentId: SegmentId) : SegmentParams {
    companion object Factory : MessageParamsFactory<SegmentOpenResolveResult> {
        override fun create(moshi: Moshi, source: BufferedSource): SegmentOpenResolveResult? {
            return moshi.adapter(SegmentOpenResolveResult::class.java).fromJson(source)
        }
    }
}
