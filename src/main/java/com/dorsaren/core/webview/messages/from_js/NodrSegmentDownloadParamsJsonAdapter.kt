/*
 * Converts NodrSegmentDownloadParams to and from a JSON object with segmentId, type, url and
 * timeout keys, using Moshi. Here timeout is required and non-null: fromJson throws if it is null
 * or absent, as it does for the other three keys. Unknown keys are skipped and keys may arrive in
 * any order. toJson writes all four keys in fixed order.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.dorsaren.core.SegmentId

internal class NodrSegmentDownloadParamsJsonAdapter(moshi: Moshi) : JsonAdapter<NodrSegmentDownloadParams>() {
  /**
   * selectName returns the index into this list, and the when branches in fromJson rely on that
   * index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("segmentId", "type", "url", "timeout")

  private val segmentIdAdapter: JsonAdapter<SegmentId> = moshi.adapter(SegmentId::class.java, emptySet(),
      "segmentId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "timeout")

  override fun toString(): String = buildString(47) {
    append("GeneratedJsonAdapter(").append("NodrSegmentDownloadParams").append(')')
  }

  public override fun fromJson(reader: JsonReader): NodrSegmentDownloadParams {
    var segmentId: SegmentId? = null
    var type: String? = null
    var url: String? = null
    var timeout: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> segmentId = segmentIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("segmentId", "segmentId", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        // Each field is checked for null as soon as it is read, so a JSON null fails at that key
        // rather than when the object is built.
        3 -> timeout = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeout", "timeout", reader)
      }
    }
    reader.endObject()
    // Fields still null here were never sent; missingProperty names the first such field in
    // constructor argument order, starting with segmentId.
    return NodrSegmentDownloadParams(
        segmentId = segmentId ?: throw Util.missingProperty("segmentId", "segmentId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader),
        timeout = timeout ?: throw Util.missingProperty("timeout", "timeout", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: NodrSegmentDownloadParams?) {
    // Null is refused here; callers that want null output wrap the adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("segmentId")
    segmentIdAdapter.toJson(writer, value_.segmentId)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("timeout")
    longAdapter.toJson(writer, value_.timeout)
    writer.endObject()
  }
}
