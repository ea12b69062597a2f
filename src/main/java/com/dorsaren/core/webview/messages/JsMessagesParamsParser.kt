/*
 * Turns a method name and a raw message body from the WebView script into typed params. It looks
 * up the factory registered for that method and lets it decode the body with the shared Moshi
 * instance.
 */
package com.dorsaren.core.webview.messages

import com.squareup.moshi.Moshi
import com.dorsaren.core.webview.messages.from_js.BufferSizeGetParams
import com.dorsaren.core.webview.messages.from_js.ConfigMessageParams
import com.dorsaren.core.webview.messages.from_js.MessageParams
import com.dorsaren.core.webview.messages.from_js.MessageParamsFactory
import com.dorsaren.core.webview.messages.from_js.PeeringModeResolveParams
import com.dorsaren.core.webview.messages.from_js.SegmentCloseParams
import com.dorsaren.core.webview.messages.from_js.SegmentDownloadParams
import com.dorsaren.core.webview.messages.from_js.SegmentPayloadParams
import com.dorsaren.core.webview.messages.from_js.SegmentPayloadRequestParams
import com.dorsaren.core.webview.messages.from_js.SegmentStatParams
import com.dorsaren.core.webview.params.SegmentOpenResolveResult

import okio.BufferedSource

class JsMessagesParamsParser(
    private val moshi: Moshi,
) {

    /**
     * Keys must match method strings exactly, and each maps to the factory for its own params
     * type. A new message needs an entry here, or parse rejects it.
     */
    private val parsers: Map<String, MessageParamsFactory<*>> = mapOf(
        "config" to ConfigMessageParams.Factory,
        "bufferSize.get" to BufferSizeGetParams.Factory,
        "segment.close" to SegmentCloseParams.Factory,
        "segment.payload" to SegmentPayloadParams.Factory,
        "segment.payload.get" to SegmentPayloadRequestParams.Factory,
        "segment.stat" to SegmentStatParams.Factory,
        "segment.open" to SegmentOpenResolveResult.Factory,
        "segment.download" to SegmentDownloadParams.Factory,
        "peeringMode.set" to PeeringModeResolveParams.Factory,
    )

    /**
     * For example, "segment.stat" selects SegmentStatParams.Factory and hands it the source
     * unread. An unregistered name such as "segment.seek" throws IllegalArgumentException.
     */
    fun parse(method: String, source: BufferedSource): MessageParams =
        parsers[method]?.let { factory ->
            factory.create(moshi, source)
        } ?: throw IllegalArgumentException("No parser for method $method")

}
