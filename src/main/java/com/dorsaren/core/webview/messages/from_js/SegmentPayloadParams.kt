/*
 * Carries a segment's payload string together with the name of its encoding. It parses these and
 * the segment id from a source through the Moshi adapter for this class.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.SegmentId
import okio.BufferedSource

/**
 * Segment payload parameters: a payload string and its encoding.
 */
@JsonClass(generateAdapter = true)
data class SegmentPayloadParams(
    override val segmentId: SegmentId,
    val payload: String,
    val encoding: String,
) : SegmentParams {
    companion object Factory : MessageParamsFactory<SegmentPayloadParams> {
        override fun create(
            moshi: Moshi,
            source: BufferedSource,
        ): SegmentPayloadParams? = moshi.adapter(SegmentPayloadParams::class.java).fromJson(source)
    }
}
