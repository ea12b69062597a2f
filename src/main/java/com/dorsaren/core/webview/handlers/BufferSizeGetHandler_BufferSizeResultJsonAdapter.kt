/*
 * Converts BufferSizeResult to and from a JSON object holding one "bufferSize" number, with a Long
 * adapter from Moshi reading and writing the number itself. Reading walks the object's names,
 * keeps "bufferSize", skips any other key, and throws if the key is null or absent. Writing needs
 * a non-null value.
 */
package com.dorsaren.core.webview.handlers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class BufferSizeGetHandler_BufferSizeResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<BufferSizeGetHandler.BufferSizeResult>() {
  /**
   * Index 0 of these options is "bufferSize"; selectName returns -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bufferSize")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.java, emptySet(), "bufferSize")

  public override fun toString(): String = "GeneratedJsonAdapter(BufferSizeGetHandler.BufferSizeResult)"

  public override fun fromJson(reader: JsonReader): BufferSizeGetHandler.BufferSizeResult {
    // Stays null until the key is read, so a missing key can be caught after the loop.
    var bufferSize: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> bufferSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bufferSize", "bufferSize",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For input {"other":1} bufferSize is still null here, so missingProperty throws instead of
    // building a result.
    return BufferSizeGetHandler.BufferSizeResult(
        bufferSize = bufferSize ?: throw Util.missingProperty("bufferSize", "bufferSize", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: BufferSizeGetHandler.BufferSizeResult?) {
    // A null value throws here; the adapter must be wrapped with nullSafe() to write nulls.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bufferSize")
    longAdapter.toJson(writer, value.bufferSize)
    writer.endObject()
  }
}
