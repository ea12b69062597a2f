/*
 * Converts a SegmentPayloadResult to and from a JSON object holding two strings, payload and
 * encoding. Reading matches each name against a prebuilt options table, decodes every value with
 * one shared String adapter and skips unknown names. Both fields must be present and non-null
 * before the result is built. Writing emits the two fields in fixed order and rejects a null
 * value.
 */
package com.dorsaren.core.webview.handlers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Generated JSON Adapter for [SegmentPayloadRequestHandler.SegmentPayloadResult]. */
class SegmentPayloadRequestHandler_SegmentPayloadResultJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SegmentPayloadRequestHandler.SegmentPayloadResult>() {
    /**
     * Index order matters: selectName returns 0 for payload and 1 for encoding, which the when
     * branches below rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("payload", "encoding")
    /**
     * Both fields share this one String adapter, even though it was requested under the payload
     * name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "payload")

    override fun toString(): String = buildString(71) {
        append("GeneratedJsonAdapter(").append("SegmentPayloadRequestHandler.SegmentPayloadResult")
        append(')')
    }

    override fun fromJson(reader: JsonReader): SegmentPayloadRequestHandler.SegmentPayloadResult {
        reader.beginObject()
        var _payload: String? = null
        var _encoding: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once instead of leaving the field unset; if a
                // name repeats, the later value wins.
                0 -> _payload = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payload", "payload", reader)
                1 -> _encoding = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("encoding", "encoding",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value leaves the reader at the next name, so
                    // unknown keys never fail the parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are caught only after the object is closed; for example, {"payload":"x"}
        // fails here with missingProperty for encoding.
        return SegmentPayloadRequestHandler.SegmentPayloadResult(
            payload = _payload ?: throw Util.missingProperty("payload", "payload", reader),
            encoding = _encoding ?: throw Util.missingProperty("encoding", "encoding", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SegmentPayloadRequestHandler.SegmentPayloadResult?) {
        if (value_ == null) {
            // This adapter never writes a JSON null, so callers with nullable values must wrap it
            // in nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("payload")
        stringAdapter.toJson(writer, value_.payload)
        writer.name("encoding")
        stringAdapter.toJson(writer, value_.encoding)
        writer.endObject()
    }
}
