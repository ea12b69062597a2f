/*
 * Converts AbortSegmentMessageParams to and from a JSON object holding one segmentId field. Both
 * directions delegate the value itself to whatever adapter Moshi supplies for SegmentId.
 */
package com.dorsaren.core.webview.messages.to_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.dorsaren.core.SegmentId

@Suppress("DataClassPrivateConstructor", "DEPRECATION", "UNCHECKED_CAST", "ArrayInDataClass")
class AbortSegmentMessage_AbortSegmentMessageParamsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AbortSegmentMessage.AbortSegmentMessageParams>() {
  private val options: JsonReader.Options = JsonReader.Options.of("segmentId")

  /**
   * How a SegmentId is encoded depends entirely on the adapter registered for that type in the
   * Moshi instance.
   */
  private val segmentIdAdapter: JsonAdapter<SegmentId> = moshi.adapter(SegmentId::class.java,
      emptySet(), "segmentId")


  override fun toString(): String =
      "GeneratedJsonAdapter(AbortSegmentMessage.AbortSegmentMessageParams)"

  override fun fromJson(reader: JsonReader): AbortSegmentMessage.AbortSegmentMessageParams {
    var segmentId: SegmentId? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unrecognized keys and their values are skipped.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null throws at once rather than leaving the field unset.
        0 -> segmentId = segmentIdAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("segmentId", "segmentId", reader)
      }
    }
    reader.endObject()
    // A missing segmentId key throws missingProperty, because the constructor has no default.
    return AbortSegmentMessage.AbortSegmentMessageParams(
        segmentId = segmentId ?: throw Util.missingProperty("segmentId", "segmentId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AbortSegmentMessage.AbortSegmentMessageParams?) {
    // Null input throws; wrap with nullSafe to write JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("segmentId")
    segmentIdAdapter.toJson(writer, value_.segmentId)
    writer.endObject()
  }
}
