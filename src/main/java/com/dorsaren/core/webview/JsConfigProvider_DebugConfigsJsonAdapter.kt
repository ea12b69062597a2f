/*
 * Converts DebugConfigs to and from a JSON object with Moshi. fromJson walks the object's keys
 * once and matches each against a fixed table of names. It reads each value with a per-type
 * adapter into a nullable local. After the object closes, every one of the six fields must have
 * been seen, or a missing-property error is raised. toJson writes the six fields in a fixed order,
 * using only the adapters built in the constructor.
 */
package com.dorsaren.core.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.dorsaren.core.webview.JsConfigProvider.DebugConfigs

class JsConfigProvider_DebugConfigsJsonAdapter(moshi: Moshi) : JsonAdapter<DebugConfigs>() {
  /**
   * The position of each name is the index selectName returns, so the when branches below depend
   * on this order; for example, "features" is 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("apiKey", "webSocketUrl",
      "isNeedSegmentStats", "useFakeP2PForAndroid", "features", "version")

  /**
   * One string adapter is shared by apiKey, webSocketUrl and version.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "apiKey")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isNeedSegmentStats")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "useFakeP2PForAndroid")

  private val arrayOfStringAdapter: JsonAdapter<Array<String>> =
      moshi.adapter(Types.arrayOf(String::class.java), emptySet(), "features")

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("JsConfigProvider.DebugConfigs").append(')') }

  override fun fromJson(reader: JsonReader): DebugConfigs {
    reader.beginObject()
    var apiKey: String? = null
    var webSocketUrl: String? = null
    var isNeedSegmentStats: Boolean? = null
    var useFakeP2PForAndroid: Int? = null
    var features: Array<String>? = null
    var version: String? = null
    while (reader.hasNext()) {
      // A result of -1 means the key is not in options; the key and its value are skipped, so
      // extra keys are tolerated.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null is rejected here, which is distinct from a missing key; a missing
        // key is caught only after the loop.
        0 -> apiKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiKey",
            "apiKey", reader)
        1 -> webSocketUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "webSocketUrl", "webSocketUrl", reader)
        2 -> isNeedSegmentStats = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "isNeedSegmentStats", "isNeedSegmentStats", reader)
        3 -> useFakeP2PForAndroid = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "useFakeP2PForAndroid", "useFakeP2PForAndroid", reader)
        4 -> features = arrayOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "features", "features", reader)
        5 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
      }
    }
    reader.endObject()
    // A local that is still null means its key never appeared; a duplicate key simply overwrites
    // the earlier value.
    return DebugConfigs(
        apiKey = apiKey ?: throw Util.missingProperty("apiKey", "apiKey", reader),
        webSocketUrl = webSocketUrl ?: throw Util.missingProperty("webSocketUrl", "webSocketUrl",
            reader),
        isNeedSegmentStats = isNeedSegmentStats ?:
            throw Util.missingProperty("isNeedSegmentStats", "isNeedSegmentStats", reader),
        useFakeP2PForAndroid = useFakeP2PForAndroid ?:
            throw Util.missingProperty("useFakeP2PForAndroid", "useFakeP2PForAndroid", reader),
        features = features ?: throw Util.missingProperty("features", "features", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DebugConfigs?) {
    // Nulls are refused, so callers that need null output must wrap this adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("apiKey")
    stringAdapter.toJson(writer, value_.apiKey)
    writer.name("webSocketUrl")
    stringAdapter.toJson(writer, value_.webSocketUrl)
    writer.name("isNeedSegmentStats")
    booleanAdapter.toJson(writer, value_.isNeedSegmentStats)
    writer.name("useFakeP2PForAndroid")
    intAdapter.toJson(writer, value_.useFakeP2PForAndroid)
    writer.name("features")
    arrayOfStringAdapter.toJson(writer, value_.features)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
