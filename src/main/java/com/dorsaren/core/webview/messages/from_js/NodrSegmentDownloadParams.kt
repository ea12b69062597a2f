package com.dorsaren.core.webview.messages.from_js

import com.dorsaren.core.SegmentId

import com.squareup.moshi.JsonClass

/**
 * Download of a segment from a URL the page names, within [timeout] ms.
 */
@JsonClass(generateAdapter = true)
internal class NodrSegmentDownloadParams(
    override val segmentId: SegmentId,
    type: String,
    val url: String,
    val timeout: Long,
    val headers: Map<String, String> = emptyMap(),
) : SegmentDownloadParams(type) {
    override fun toString(): String = "NodrSegmentDownloadParams(\"segmentId\":$segmentId, \"url\":$url, \"timeout\":$timeout)"
}
