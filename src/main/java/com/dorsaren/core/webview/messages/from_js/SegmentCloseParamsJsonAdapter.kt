/*
 * Converts SegmentCloseParams to and from a JSON object with the single key "segmentId", leaving
 * the id's own format to the SegmentId adapter looked up from Moshi. fromJson ignores other keys
 * and keeps the last "segmentId" if it is repeated. If the key was never seen, it throws once the
 * object is closed. A present but null id throws as soon as it is read.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.dorsaren.core.SegmentId

@Suppress("unused")
class SegmentCloseParamsJsonAdapter(moshi: Moshi) : JsonAdapter<SegmentCloseParams>() {
    private val options = JsonReader.Options.of("segmentId")

    private val segmentIdAdapter: JsonAdapter<SegmentId> = moshi.adapter(SegmentId::class.java, emptySet(), "segmentId")

    override fun fromJson(reader: JsonReader): SegmentCloseParams {
        var segmentId: SegmentId? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    segmentId =
                        segmentIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "segmentId",
                            "segmentId",
                            reader,
                        )
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SegmentCloseParams(
            segmentId = segmentId ?: throw Util.missingProperty("segmentId", "segmentId", reader),
        )
    }

    /**
     * toJson writes exactly one key, so any field added to SegmentCloseParams must also be written
     * here and read in fromJson.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: SegmentCloseParams?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("segmentId")
        segmentIdAdapter.toJson(writer, value_.segmentId)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SegmentCloseParams)"
}
