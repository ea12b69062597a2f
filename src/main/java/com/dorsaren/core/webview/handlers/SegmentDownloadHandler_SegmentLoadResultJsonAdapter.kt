/*
 * Converts SegmentDownloadHandler.SegmentLoadResult to and from a JSON object with two required
 * keys, "status" and "stat". Reading walks the object once and sends each key, by its position in
 * options, either to a String adapter or to a SegmentLoadStat adapter taken from the same Moshi
 * instance. The nested "stat" object is therefore parsed by whatever adapter Moshi holds for that
 * type. Writing emits the same two keys in a fixed order.
 */
package com.dorsaren.core.webview.handlers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SegmentDownloadHandler_SegmentLoadResultJsonAdapter(moshi: Moshi) :
        JsonAdapter<SegmentDownloadHandler.SegmentLoadResult>() {

    /**
     * The when branches in fromJson depend on this index order: 0 is status, 1 is stat.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "stat")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "status")

    private val segmentLoadStatAdapter: JsonAdapter<SegmentDownloadHandler.SegmentLoadStat> =
            moshi.adapter<SegmentDownloadHandler.SegmentLoadStat>(SegmentDownloadHandler.SegmentLoadStat::class.java,
                    emptySet(), "stat")

    override fun fromJson(reader: JsonReader): SegmentDownloadHandler.SegmentLoadResult {
        var status: String? = null
        var stat: SegmentDownloadHandler.SegmentLoadStat? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName yields -1 for any key not in options; if a key repeats, the later value
            // overwrites the earlier one.
            when(reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                1 -> stat = segmentLoadStatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stat", "stat", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An explicit JSON null has already failed above with unexpectedNull, while an absent key
        // fails here with missingProperty, so {"status":"x"} throws for stat.
        return SegmentDownloadHandler.SegmentLoadResult(
                status = status ?: throw Util.missingProperty("status", "status", reader),
                stat = stat ?: throw Util.missingProperty("stat", "stat", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SegmentDownloadHandler.SegmentLoadResult?) {
        // Null is rejected rather than written as JSON null, so callers that need nullable output
        // must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("stat")
        segmentLoadStatAdapter.toJson(writer, value_.stat)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SegmentDownloadHandler.SegmentLoadResult)"
}
