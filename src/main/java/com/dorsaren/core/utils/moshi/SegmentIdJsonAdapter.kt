/*
 * Maps SegmentId to a JSON string: reading passes the string to the SegmentId constructor, and
 * writing emits getHexString(), or null when the value is null.
 */
package com.dorsaren.core.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.dorsaren.core.SegmentId

internal class SegmentIdJsonAdapter : JsonAdapter<SegmentId>() {
    override fun fromJson(reader: JsonReader) = SegmentId(reader.nextString())

    override fun toJson(writer: JsonWriter, value: SegmentId?) {
        writer.value(value?.getHexString())
    }
}
