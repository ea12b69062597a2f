package com.dorsaren.core.webview.messages.from_js

import com.dorsaren.core.SegmentId

import com.squareup.moshi.Moshi

import okio.BufferedSource

/**
 * Parsed params of a message from the page.
 */
interface MessageParams

/**
 * Params of a message about one segment: such messages are handled in order, one at a time.
 */
interface SegmentParams : MessageParams {
    val segmentId: SegmentId
}

/**
 * Params of the last message about a segment.
 */
interface TerminalParams : SegmentParams

/**
 * Parses one method's params; null for a JSON null.
 */
interface MessageParamsFactory<T : MessageParams> {
    fun create(moshi: Moshi, source: BufferedSource): T?
}
