/*
 * Converts RequestTimingDto to and from a JSON object with six Long keys, all read and written
 * through one Long adapter from the Moshi instance. fromJson collects each key into a nullable
 * local while looping over the object and skips keys it does not know. It checks for missing keys
 * only after endObject, so an absent field is reported once the whole object has been read. toJson
 * writes the six keys in a fixed order and rejects a null value.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class RequestTimingDtoJsonAdapter(moshi: Moshi) : JsonAdapter<RequestTimingDto>() {
    /**
     * The when branches 0 to 5 rely on this name order, so adding or moving a name means
     * renumbering them.
     */
    private val options = JsonReader.Options.of("req_start", "tthave", "ttsent", "ttfb", "ttlb", "ttfinish")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "req_start")

    override fun fromJson(reader: JsonReader): RequestTimingDto {
        var req_start: Long? = null
        var tthave: Long? = null
        var ttsent: Long? = null
        var ttfb: Long? = null
        var ttlb: Long? = null
        var ttfinish: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // On -1 the unknown name has not been consumed, so skipName and then skipValue are
            // both needed to move past the pair. A key seen twice keeps its last value.
            when (reader.selectName(options)) {
                0 -> {
                    req_start =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("req_start", "req_start", reader)
                }

                1 -> {
                    tthave = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tthave", "tthave", reader)
                }

                2 -> {
                    ttsent = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttsent", "ttsent", reader)
                }

                3 -> {
                    ttfb = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttfb", "ttfb", reader)
                }

                4 -> {
                    ttlb = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttlb", "ttlb", reader)
                }

                5 -> {
                    ttfinish =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttfinish", "ttfinish", reader)
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each required key is checked in declaration order, so an object missing both "tthave"
        // and "ttfb" reports "tthave" first.
        return RequestTimingDto(
            req_start = req_start ?: throw Util.missingProperty("req_start", "req_start", reader),
            tthave = tthave ?: throw Util.missingProperty("tthave", "tthave", reader),
            ttsent = ttsent ?: throw Util.missingProperty("ttsent", "ttsent", reader),
            ttfb = ttfb ?: throw Util.missingProperty("ttfb", "ttfb", reader),
            ttlb = ttlb ?: throw Util.missingProperty("ttlb", "ttlb", reader),
            ttfinish = ttfinish ?: throw Util.missingProperty("ttfinish", "ttfinish", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: RequestTimingDto?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("req_start")
        longAdapter.toJson(writer, value_.req_start)
        writer.name("tthave")
        longAdapter.toJson(writer, value_.tthave)
        writer.name("ttsent")
        longAdapter.toJson(writer, value_.ttsent)
        writer.name("ttfb")
        longAdapter.toJson(writer, value_.ttfb)
        writer.name("ttlb")
        longAdapter.toJson(writer, value_.ttlb)
        writer.name("ttfinish")
        longAdapter.toJson(writer, value_.ttfinish)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RequestTimingDto)"
}
