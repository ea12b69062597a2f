/*
 * Maps a JSON object with timestamp, result, request and timings keys to SegmentStatParams and
 * back. Each nested object goes to its own adapter, obtained from Moshi at construction, so this
 * class only routes keys and enforces presence while those adapters decide the nested shapes. All
 * four fields are required and non-null: reading collects them in one pass and throws if any is
 * absent or null. Writing emits them in the order timestamp, result, request, timings.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SegmentStatParamsJsonAdapter(moshi: Moshi) : JsonAdapter<SegmentStatParams>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("timestamp", "result", "request", "timings")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType, emptySet(), "timestamp"
    )

    private val segmentStatResultDtoAdapter: JsonAdapter<SegmentStatResultDto> = moshi.adapter(
        SegmentStatResultDto::class.java, emptySet(), "result"
    )

    private val downloadRequestDataDtoAdapter: JsonAdapter<DownloadRequestDataDto> = moshi.adapter(
        DownloadRequestDataDto::class.java, emptySet(), "request"
    )

    private val requestTimingDtoAdapter: JsonAdapter<RequestTimingDto> = moshi.adapter(
        RequestTimingDto::class.java, emptySet(), "timings"
    )

    override fun fromJson(reader: JsonReader): SegmentStatParams {
        var timestamp: Long? = null
        var result: SegmentStatResultDto? = null
        var request: DownloadRequestDataDto? = null
        var timings: RequestTimingDto? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // The index follows the options order; a key not in that list gives -1 and lands in
            // the else branch, which skips its name and its whole value, nested objects included,
            // so extra fields do not break parsing.
            when (reader.selectName(options)) {
                0 -> timestamp = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                1 -> result = segmentStatResultDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("result", "result", reader)
                2 -> request = downloadRequestDataDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("request", "request", reader)
                3 -> timings = requestTimingDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timings", "timings", reader)
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Construction waits until endObject so fields may arrive in any order; for example, an
        // object holding only timestamp, result and request throws a missing-property error for
        // timings.
        return SegmentStatParams(
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
            result = result ?: throw Util.missingProperty("result", "result", reader),
            request = request ?: throw Util.missingProperty("request", "request", reader),
            timings = timings ?: throw Util.missingProperty("timings", "timings", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: SegmentStatParams?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("timestamp"); longAdapter.toJson(writer, value.timestamp)
        writer.name("result"); segmentStatResultDtoAdapter.toJson(writer, value.result)
        writer.name("request"); downloadRequestDataDtoAdapter.toJson(writer, value.request)
        writer.name("timings"); requestTimingDtoAdapter.toJson(writer, value.timings)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(SegmentStatParams)"
}
