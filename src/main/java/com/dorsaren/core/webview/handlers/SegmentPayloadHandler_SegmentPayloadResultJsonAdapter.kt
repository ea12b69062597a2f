/*
 * Converts SegmentPayloadHandler.SegmentPayloadResult to and from JSON with two required Long
 * keys, ttreceive and ttdecode. fromJson scans the object in any key order, stores matches in
 * nullable locals and skips unknown keys. It then builds the result only if both keys were seen
 * with non-null values. toJson writes both keys in a fixed order through one shared Long adapter.
 */
package com.dorsaren.core.webview.handlers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SegmentPayloadHandler_SegmentPayloadResultJsonAdapter(moshi: Moshi) :
        JsonAdapter<SegmentPayloadHandler.SegmentPayloadResult>() {

    /**
     * The indices 0 and 1 returned by selectName refer to these names in this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ttreceive", "ttdecode")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(), "ttreceive")

    override fun fromJson(reader: JsonReader): SegmentPayloadHandler.SegmentPayloadResult {
        var ttreceive: Long? = null
        var ttdecode: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                // A key that is present with a JSON null value fails at once through
                // unexpectedNull rather than falling back to a default.
                0 -> ttreceive = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttreceive", "ttreceive",
                        reader)
                1 -> ttdecode = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttdecode", "ttdecode",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // {"ttreceive":1000} on its own throws missingProperty for ttdecode; a repeated key keeps
        // its last value.
        return SegmentPayloadHandler.SegmentPayloadResult(
                ttreceive = ttreceive ?: throw Util.missingProperty("ttreceive", "ttreceive", reader),
                ttdecode = ttdecode ?: throw Util.missingProperty("ttdecode", "ttdecode", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SegmentPayloadHandler.SegmentPayloadResult?) {
        // Null input throws instead of producing JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ttreceive")
        longAdapter.toJson(writer, value_.ttreceive)
        writer.name("ttdecode")
        longAdapter.toJson(writer, value_.ttdecode)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SegmentPayloadHandler.SegmentPayloadResult)"
}
