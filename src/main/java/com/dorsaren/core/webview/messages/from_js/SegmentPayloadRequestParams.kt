/*
 * Declares the parameters of a segment payload request, where ws is false when absent, with a
 * factory that decodes them from a buffered JSON source through Moshi.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.SegmentId

import okio.BufferedSource

@JsonClass(generateAdapter = true)
data class SegmentPayloadRequestParams(
    override val segmentId: SegmentId,
    val ws: Boolean = false
) : SegmentParams {

    companion object Factory : MessageParamsFactory<SegmentPayloadRequestParams> {
        override fun create(moshi: Moshi, source: BufferedSource): SegmentPayloadRequestParams? {
            return moshi.adapter(SegmentPayloadRequestParams::class.java).fromJson(source)
        }
    }
}
