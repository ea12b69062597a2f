/*
 * Sealed parent of the segment download messages, which are told apart by the string type field.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.Moshi
import okio.BufferedSource

/**
 * Base class for segment download parameters, distinguished by [type].
 */
sealed class SegmentDownloadParams(
    val type: String,
) : SegmentParams {
    companion object Factory : MessageParamsFactory<SegmentDownloadParams> {
        override fun create(
            moshi: Moshi,
            source: BufferedSource,
        ): SegmentDownloadParams? {
            // Moshi cannot build an abstract class on its own, so this lookup needs an adapter for
            // the sealed type registered on this Moshi instance.
            val adapter = moshi.adapter(SegmentDownloadParams::class.java)
            return adapter.fromJson(source)
        }
    }
}
