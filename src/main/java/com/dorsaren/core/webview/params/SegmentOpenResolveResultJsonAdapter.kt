/*
 * Reads and writes SegmentOpenResolveResult as a JSON object with one segmentId field, and hands
 * the id itself to the SegmentId adapter obtained from Moshi. Parsing scans every name, skips
 * unknown ones, and fails when the id is null or absent. Writing rejects a null value.
 */
package com.dorsaren.core.webview.params

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.dorsaren.core.SegmentId

class SegmentOpenResolveResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SegmentOpenResolveResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("segmentId")
    private val segmentIdAdapter: JsonAdapter<SegmentId> =
        moshi.adapter(SegmentId::class.java, emptySet(), "segmentId")

    override fun fromJson(reader: JsonReader): SegmentOpenResolveResult {
        var segmentId: SegmentId? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index into options: 0 for segmentId, or -1 for any other
            // name, which is then skipped together with its value.
            when (reader.selectName(options)) {
                0 -> {
                    segmentId = segmentIdAdapter.fromJson(reader)
                    if (segmentId == null) {
                        throw Util.unexpectedNull("segmentId", "segmentId", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated segmentId key overwrites the earlier one. An object such as {} reaches this
        // point with null and throws missingProperty.
        return SegmentOpenResolveResult(
            segmentId = segmentId ?: throw Util.missingProperty("segmentId", "segmentId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SegmentOpenResolveResult?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("segmentId")
        segmentIdAdapter.toJson(writer, value_.segmentId)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("SegmentOpenResolveResult").append(')')
    }
}
