/*
 * Reads and writes BypassMessage.Params as a JSON object with two string fields, url and
 * cleanedUrl. Both fields are required and may not be null; unknown keys are ignored on read.
 */
package com.dorsaren.core.webview.messages.to_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DataClassPrivateConstructor", "DEPRECATION", "UNCHECKED_CAST", "ArrayInDataClass")
class BypassMessage_ParamsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BypassMessage.Params>() {
  private val options: JsonReader.Options = JsonReader.Options.of("url", "cleanedUrl")

  /**
   * A single String adapter is reused for both fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")


  override fun toString(): String = "GeneratedJsonAdapter(BypassMessage.Params)"

  override fun fromJson(reader: JsonReader): BypassMessage.Params {
    var url: String? = null
    var cleanedUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Extra keys sent by the other side are consumed and discarded, so they do not block
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
        // A key present with a JSON null value fails here with unexpectedNull.
        0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        1 -> cleanedUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cleanedUrl",
            "cleanedUrl", reader)
      }
    }
    reader.endObject()
    // A key absent from the object fails with missingProperty, since neither field has a default.
    return BypassMessage.Params(
        url = url ?: throw Util.missingProperty("url", "url", reader),
        cleanedUrl = cleanedUrl ?: throw Util.missingProperty("cleanedUrl", "cleanedUrl", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BypassMessage.Params?) {
    // Null input throws; writing null requires the nullSafe wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("cleanedUrl")
    stringAdapter.toJson(writer, value_.cleanedUrl)
    writer.endObject()
  }
}
