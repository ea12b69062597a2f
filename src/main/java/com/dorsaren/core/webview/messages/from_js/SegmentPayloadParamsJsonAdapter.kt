/*
 * Converts between a JSON object with segmentId, payload and encoding keys and a
 * SegmentPayloadParams value. fromJson scans the object once, matching each key against a prebuilt
 * options table and holding values in local nullable variables. It builds the value only after the
 * closing brace, so key order does not matter. toJson writes the same three keys in a fixed order
 * and passes the segment id to the SegmentId adapter obtained from Moshi.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.dorsaren.core.SegmentId

class SegmentPayloadParamsJsonAdapter(moshi: Moshi) : JsonAdapter<SegmentPayloadParams>() {

    /**
     * Key order here fixes the indices selectName returns: 0 for segmentId, 1 for payload, 2 for
     * encoding, and -1 for any other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("segmentId", "payload", "encoding")

    private val segmentIdAdapter: JsonAdapter<SegmentId> = moshi.adapter(
        SegmentId::class.java, emptySet(), "segmentId"
    )

    /**
     * Shared by payload and encoding, since both are plain strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "payload"
    )

    override fun fromJson(reader: JsonReader): SegmentPayloadParams {
        var segmentId: SegmentId? = null
        var payload: String? = null
        var encoding: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so {"payload":"a","payload":"b"} ends
            // with b, while an explicit JSON null throws instead of being stored.
            when (reader.selectName(options)) {
                0 -> segmentId = segmentIdAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("segmentId", "segmentId", reader)
                1 -> payload = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("payload", "payload", reader)
                2 -> encoding = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("encoding", "encoding", reader)
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Presence is checked only after the whole object is read, so a key absent anywhere in it
        // throws a missing-property error naming that key.
        return SegmentPayloadParams(
            segmentId = segmentId ?: throw Util.missingProperty("segmentId", "segmentId", reader),
            payload = payload ?: throw Util.missingProperty("payload", "payload", reader),
            encoding = encoding ?: throw Util.missingProperty("encoding", "encoding", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: SegmentPayloadParams?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("segmentId"); segmentIdAdapter.toJson(writer, value.segmentId)
        writer.name("payload"); stringAdapter.toJson(writer, value.payload)
        writer.name("encoding"); stringAdapter.toJson(writer, value.encoding)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(SegmentPayloadParams)"
}
