/*
 * Converts SegmentDownloadHandler.SegmentLoadStat to and from a JSON object holding three required
 * integer fields: payloadSize, ttfb and ttlb. One Long adapter from Moshi serves all three, since
 * each field has the same type. fromJson collects values in nullable locals while scanning keys in
 * any order, and builds the object only once every field is present. toJson writes the keys back
 * in the order payloadSize, ttfb, ttlb.
 */
package com.dorsaren.core.webview.handlers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SegmentDownloadHandler_SegmentLoadStatJsonAdapter(moshi: Moshi) :
        JsonAdapter<SegmentDownloadHandler.SegmentLoadStat>() {

    /**
     * Positions 0, 1 and 2 map to payloadSize, ttfb and ttlb in the when below, so reordering
     * these names would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("payloadSize", "ttfb", "ttlb")

    /**
     * The name argument only labels this lookup; the same adapter is reused for ttfb and ttlb.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(), "payloadSize")

    override fun fromJson(reader: JsonReader): SegmentDownloadHandler.SegmentLoadStat {
        var payloadSize: Long? = null
        var ttfb: Long? = null
        var ttlb: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped whole, so extra keys, even ones holding
            // nested objects, are tolerated.
            when(reader.selectName(options)) {
                0 -> payloadSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payloadSize",
                        "payloadSize", reader)
                1 -> ttfb = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttfb", "ttfb", reader)
                2 -> ttlb = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttlb", "ttlb", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Input {"payloadSize":10,"ttfb":3} reaches here with ttlb still null and throws
        // missingProperty for ttlb.
        return SegmentDownloadHandler.SegmentLoadStat(
                payloadSize = payloadSize ?: throw Util.missingProperty("payloadSize", "payloadSize", reader),
                ttfb = ttfb ?: throw Util.missingProperty("ttfb", "ttfb", reader),
                ttlb = ttlb ?: throw Util.missingProperty("ttlb", "ttlb", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SegmentDownloadHandler.SegmentLoadStat?) {
        // Null cannot be encoded directly; nullable values need a nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("payloadSize")
        longAdapter.toJson(writer, value_.payloadSize)
        writer.name("ttfb")
        longAdapter.toJson(writer, value_.ttfb)
        writer.name("ttlb")
        longAdapter.toJson(writer, value_.ttlb)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SegmentDownloadHandler.SegmentLoadStat)"
}
