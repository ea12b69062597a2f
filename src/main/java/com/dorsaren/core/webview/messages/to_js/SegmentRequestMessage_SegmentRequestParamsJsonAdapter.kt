/*
 * Converts SegmentRequestParams to and from a JSON object with six keys: url, cleanedUrl,
 * segmentType, timeslot, quality and bufferSize. fromJson reads keys in any order by matching them
 * against the options table and holds each value in a nullable local. It builds the params only
 * once every key has been read. toJson writes all six keys in a fixed order. Three adapters, for
 * String, Int and Long, are looked up from Moshi once in the constructor and shared across the
 * fields of each type.
 */
package com.dorsaren.core.webview.messages.to_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for SegmentRequestMessage.SegmentRequestParams
 */
internal class SegmentRequestMessage_SegmentRequestParamsJsonAdapter(moshi: Moshi) :
    JsonAdapter<SegmentRequestMessage.SegmentRequestParams>() {

    /**
     * selectName returns a key's position in this list: "url" gives 0, "timeslot" gives 3 and
     * "bufferSize" gives 5. The when branches in fromJson depend on these positions, so the list
     * and the branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "url", "cleanedUrl", "segmentType", "timeslot", "quality", "bufferSize"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")
    /**
     * Shared by segmentType and quality. The field name given here only labels the lookup.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "segmentType")
    /**
     * Shared by timeslot and bufferSize.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "timeslot")

    override fun toString(): String = "GeneratedJsonAdapter(SegmentRequestMessage.SegmentRequestParams)"

    override fun fromJson(reader: JsonReader): SegmentRequestMessage.SegmentRequestParams {
        var url: String? = null
        var cleanedUrl: String? = null
        var segmentType: Int? = null
        var timeslot: Long? = null
        var quality: Int? = null
        var bufferSize: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any known key throws unexpectedNull with that key's
                // name. If a key appears twice, the later value wins.
                0 -> url = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("url", "url", reader)
                1 -> cleanedUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cleanedUrl", "cleanedUrl", reader)
                2 -> segmentType = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("segmentType", "segmentType", reader)
                3 -> timeslot = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timeslot", "timeslot", reader)
                4 -> quality = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("quality", "quality", reader)
                5 -> bufferSize = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("bufferSize", "bufferSize", reader)
                -1 -> {
                    // Keys not in options are skipped together with their values, so extra fields
                    // sent by the other side do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Any key that never appeared leaves its local null. The first such field in constructor
        // order is reported through missingProperty.
        return SegmentRequestMessage.SegmentRequestParams(
            url = url ?: throw Util.missingProperty("url", "url", reader),
            cleanedUrl = cleanedUrl ?: throw Util.missingProperty("cleanedUrl", "cleanedUrl", reader),
            segmentType = segmentType ?: throw Util.missingProperty("segmentType", "segmentType", reader),
            timeslot = timeslot ?: throw Util.missingProperty("timeslot", "timeslot", reader),
            quality = quality ?: throw Util.missingProperty("quality", "quality", reader),
            bufferSize = bufferSize ?: throw Util.missingProperty("bufferSize", "bufferSize", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SegmentRequestMessage.SegmentRequestParams?) {
        // Writing a null value throws instead of emitting JSON null. Callers that need null must
        // wrap the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the constructor parameters. The reader matches by
        // name, so the order does not matter for round-tripping.
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("cleanedUrl")
        stringAdapter.toJson(writer, value_.cleanedUrl)
        writer.name("segmentType")
        intAdapter.toJson(writer, value_.segmentType)
        writer.name("timeslot")
        longAdapter.toJson(writer, value_.timeslot)
        writer.name("quality")
        intAdapter.toJson(writer, value_.quality)
        writer.name("bufferSize")
        longAdapter.toJson(writer, value_.bufferSize)
        writer.endObject()
    }
}
