/*
 * Converts between JSON objects and SegmentStatResultDto values with Moshi. fromJson reads keys
 * through a prebuilt name table into nullable locals, rejects explicit nulls, and rejects missing
 * required fields. It also records in a bitmask whether targetId arrived: if it did, the normal
 * constructor is called; if not, a reflected defaults constructor lets the class supply its own
 * targetId default. That reflected constructor is looked up once and cached in a volatile field.
 * toJson writes all eight fields in a fixed order through the shared per-type adapters.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "UNCHECKED_CAST", "ArrayInDataClass")
class SegmentStatResultDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SegmentStatResultDto>() {
  /**
   * The position of each name here is the index selectName returns, so it must line up with the
   * when branches 0 to 7 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("segmentId", "sourceId",
      "targetId", "waitTimeout", "downloadTimeout", "size", "connected", "mode")

  /**
   * One String adapter serves segmentId, sourceId and targetId.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "segmentId")

  /**
   * One primitive long adapter serves waitTimeout, downloadTimeout and size.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "waitTimeout")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "connected")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "mode")

  /**
   * Holds the defaults constructor after its first reflective lookup; volatile so a lookup made on
   * one thread is visible to others, and a race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SegmentStatResultDto>? = null


  override fun toString(): String = "GeneratedJsonAdapter(SegmentStatResultDto)"
  override fun fromJson(reader: JsonReader): SegmentStatResultDto {
    // Starts with every bit set, which means every defaultable parameter uses its default; a bit
    // is cleared once its value is read.
    var mask0 = -1
    var segmentId: String? = null
    var sourceId: String? = null
    var targetId: String? = null
    var waitTimeout: Long? = null
    var downloadTimeout: Long? = null
    var size: Long? = null
    var connected: Boolean? = null
    var mode: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the matched index in options, or -1 for a name not in the table.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are dropped along with their values, so extra fields in the incoming
          // object do not fail parsing.
          reader.skipName()
          reader.skipValue()
        }
        // A key present with a JSON null throws unexpectedNull here, unlike an absent key, which
        // is only reported after the loop.
        0 -> segmentId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("segmentId", "segmentId", reader)
        1 -> sourceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sourceId",
            "sourceId", reader)
        2 -> {
          targetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("targetId",
              "targetId", reader)
          // targetId is the third constructor parameter, so bit 2 (value 4) is cleared: -1 and
          // 0xfffffffb gives 0xfffffffb.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> waitTimeout = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("waitTimeout",
            "waitTimeout", reader)
        4 -> downloadTimeout = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("downloadTimeout", "downloadTimeout", reader)
        5 -> size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
        6 -> connected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("connected",
            "connected", reader)
        7 -> mode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode", reader)
      }
    }
    reader.endObject()
    // Equal only when targetId was read; otherwise bit 2 is still set and the defaults path runs.
    if (mask0 == 0xfffffffb.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SegmentStatResultDto(
          segmentId = segmentId ?: throw Util.missingProperty("segmentId", "segmentId", reader),
          sourceId = sourceId ?: throw Util.missingProperty("sourceId", "sourceId", reader),
          targetId = targetId as String,
          waitTimeout = waitTimeout ?: throw Util.missingProperty("waitTimeout", "waitTimeout",
              reader),
          downloadTimeout = downloadTimeout ?: throw Util.missingProperty("downloadTimeout",
              "downloadTimeout", reader),
          size = size ?: throw Util.missingProperty("size", "size", reader),
          connected = connected ?: throw Util.missingProperty("connected", "connected", reader),
          mode = mode ?: throw Util.missingProperty("mode", "mode", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SegmentStatResultDto> =
          this.constructorRef ?: SegmentStatResultDto::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passes the eight values, then the mask, then null for the marker slot; an absent targetId
      // goes in as null and is replaced by its default because its mask bit is set.
      return localConstructor.newInstance(
          segmentId ?: throw Util.missingProperty("segmentId", "segmentId", reader),
          sourceId ?: throw Util.missingProperty("sourceId", "sourceId", reader),
          targetId,
          waitTimeout ?: throw Util.missingProperty("waitTimeout", "waitTimeout", reader),
          downloadTimeout ?: throw Util.missingProperty("downloadTimeout", "downloadTimeout",
              reader),
          size ?: throw Util.missingProperty("size", "size", reader),
          connected ?: throw Util.missingProperty("connected", "connected", reader),
          mode ?: throw Util.missingProperty("mode", "mode", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SegmentStatResultDto?) {
    // A null value throws instead of writing JSON null; callers who need null output must use the
    // nullSafe wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("segmentId")
    stringAdapter.toJson(writer, value_.segmentId)
    writer.name("sourceId")
    stringAdapter.toJson(writer, value_.sourceId)
    writer.name("targetId")
    stringAdapter.toJson(writer, value_.targetId)
    writer.name("waitTimeout")
    longAdapter.toJson(writer, value_.waitTimeout)
    writer.name("downloadTimeout")
    longAdapter.toJson(writer, value_.downloadTimeout)
    writer.name("size")
    longAdapter.toJson(writer, value_.size)
    writer.name("connected")
    booleanAdapter.toJson(writer, value_.connected)
    writer.name("mode")
    intAdapter.toJson(writer, value_.mode)
    writer.endObject()
  }
}
