/*
 * Reads and writes DownloadRequestDataDto as a JSON object with Moshi. fromJson collects each
 * known key into a nullable local and skips unknown keys. It throws if a required key is null or
 * absent. Only timeout may be null or missing, and in either case it stays null. toJson writes the
 * keys in a fixed order.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DownloadRequestDataDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadRequestDataDto>() {
  /**
   * selectName returns a position in this list, and fromJson switches on those positions, so any
   * reordering here must be matched there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "uri", "quality", "type", "duration",
      "bufferSize", "timeout")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "quality")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "duration")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "bufferSize")

  /**
   * Long::class.javaObjectType is the boxed Long, unlike the primitive Long::class.java used for
   * duration, so this adapter can yield null for timeout.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "timeout")

  override fun toString(): String = buildString(44) {
    append("GeneratedJsonAdapter(").append("DownloadRequestDataDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): DownloadRequestDataDto {
    var url: String? = null
    var uri: String? = null
    var quality: Int? = null
    var type: Int? = null
    var duration: Long? = null
    var bufferSize: Float? = null
    var timeout: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        1 -> uri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri", reader)
        2 -> quality = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quality", "quality", reader)
        3 -> type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        4 -> duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
        5 -> bufferSize = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bufferSize", "bufferSize", reader)
        // There is no null check here: a JSON null timeout leaves the local null, the same as an
        // absent key.
        6 -> timeout = nullableLongAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Any required field still null here was never present, so missingProperty throws with the
    // reader's path; a key seen twice keeps its last value.
    return DownloadRequestDataDto(
        url = url ?: throw Util.missingProperty("url", "url", reader),
        uri = uri ?: throw Util.missingProperty("uri", "uri", reader),
        quality = quality ?: throw Util.missingProperty("quality", "quality", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
        bufferSize = bufferSize ?: throw Util.missingProperty("bufferSize", "bufferSize", reader),
        timeout = timeout
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DownloadRequestDataDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("uri")
    stringAdapter.toJson(writer, value_.uri)
    writer.name("quality")
    intAdapter.toJson(writer, value_.quality)
    writer.name("type")
    intAdapter.toJson(writer, value_.type)
    writer.name("duration")
    longAdapter.toJson(writer, value_.duration)
    writer.name("bufferSize")
    floatAdapter.toJson(writer, value_.bufferSize)
    writer.name("timeout")
    // A null timeout goes through the nullable adapter; whether the key then appears in the output
    // depends on the writer's serializeNulls setting.
    nullableLongAdapter.toJson(writer, value_.timeout)
    writer.endObject()
  }
}
