/*
 * Converts CdnSegmentDownloadParams to and from a JSON object with segmentId, type and url keys,
 * using Moshi. fromJson reads the keys in any order into nullable locals and skips unknown keys.
 * It then builds the object, throwing when a key was null or never sent. toJson writes all three
 * keys in fixed order.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.dorsaren.core.SegmentId

internal class CdnSegmentDownloadParamsJsonAdapter(moshi: Moshi) : JsonAdapter<CdnSegmentDownloadParams>() {
  /**
   * The position of each name here is the case number that selectName returns in fromJson, so the
   * order must stay segmentId, type, url.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("segmentId", "type", "url")

  private val segmentIdAdapter: JsonAdapter<SegmentId> = moshi.adapter(SegmentId::class.java, emptySet(),
      "segmentId")

  /**
   * One String adapter serves both the type and the url fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

  override fun toString(): String = buildString(46) {
    append("GeneratedJsonAdapter(").append("CdnSegmentDownloadParams").append(')')
  }

  public override fun fromJson(reader: JsonReader): CdnSegmentDownloadParams {
    var segmentId: SegmentId? = null
    var type: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A result of -1 means the key is not in options, so its name and value are both skipped and
      // extra JSON fields are ignored.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          segmentId = segmentIdAdapter.fromJson(reader)
          if (segmentId == null) {
            throw Util.unexpectedNull("segmentId", "segmentId", reader)
          }
        }
        1 -> {
          type = stringAdapter.fromJson(reader)
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
        }
        2 -> {
          url = stringAdapter.fromJson(reader)
          if (url == null) {
            throw Util.unexpectedNull("url", "url", reader)
          }
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, and missingProperty reports it here; a key
    // seen twice keeps its last value.
    return CdnSegmentDownloadParams(
        segmentId = segmentId ?: throw Util.missingProperty("segmentId", "segmentId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CdnSegmentDownloadParams?) {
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
    writer.endObject()
  }
}
