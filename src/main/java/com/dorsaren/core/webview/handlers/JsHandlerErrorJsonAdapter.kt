/*
 * Reads and writes JsHandlerError as a JSON object with status, code and reason. Reading gathers
 * each field into a nullable local, throws on an explicit null, requires code and reason, and
 * notes in a bit mask whether status was seen. With status present it calls the primary
 * constructor, otherwise a reflective constructor that applies the default status, found once and
 * cached. Writing emits all three fields.
 */
package com.dorsaren.core.webview.handlers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
public class JsHandlerErrorJsonAdapter(moshi: Moshi) : JsonAdapter<JsHandlerError>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "code", "reason")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

  @Volatile
  private var constructorRef: Constructor<JsHandlerError>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(JsHandlerError)"

  public override fun fromJson(reader: JsonReader): JsHandlerError {
    var status: String? = null
    var code: Int? = null
    var reason: String? = null
    reader.beginObject()
    // Bit 0 set means status has not been read; -1 has every bit set.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
          // Clears bit 0: -1 and -2 gives -2, so mask0 equals -2 exactly when status was read.
          mask0 = mask0 and -2
        }
        1 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
        2 -> reason = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reason", "reason", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All defaulted properties present: call the primary constructor directly
    return if (mask0 == -2) {
      JsHandlerError(
          status = status as String,
          code = code ?: throw Util.missingProperty("code", "code", reader),
          reason = reason ?: throw Util.missingProperty("reason", "reason", reader)
      )
    } else {
      // The constructor takes the three fields plus a default mask and marker; it is looked up
      // once and kept in the @Volatile field so other threads see the cached value.
      val localConstructor = this.constructorRef ?:
          JsHandlerError::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passes mask0 = -1 with a null status, so the constructor applies the default "fail" for
      // status.
      localConstructor.newInstance(
          status,
          code ?: throw Util.missingProperty("code", "code", reader),
          reason ?: throw Util.missingProperty("reason", "reason", reader),
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: JsHandlerError?) {
    // A null value throws; wrap the adapter with nullSafe() to write nulls.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("code")
    intAdapter.toJson(writer, value_.code)
    writer.name("reason")
    stringAdapter.toJson(writer, value_.reason)
    writer.endObject()
  }
}
