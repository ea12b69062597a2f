/*
 * Reads a JSON array of small arrays, each holding a config index, a value and one further
 * element, into a SparseIntArray. Only indexes found in RemoteConfig.supportConfigs are kept.
 * Writing is not supported and throws.
 */
package com.dorsaren.core.utils.moshi

import android.util.SparseIntArray
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.dorsaren.core.webview.RemoteConfig
import com.dorsaren.core.webview.messages.from_js.ConfigMessageParams

internal class ConfigMessageParamsAdapter : JsonAdapter<ConfigMessageParams>() {
    override fun fromJson(reader: JsonReader): ConfigMessageParams {
        val supportedConfigs = RemoteConfig.supportConfigs
        val configList = SparseIntArray()
        reader.beginArray()
        while (reader.hasNext()) {
            reader.beginArray()
            val configIndex = reader.nextInt()
            if (supportedConfigs.contains(configIndex)) {
                // A repeated index replaces the value stored earlier for it.
                configList.append(
                    configIndex,
                    reader.nextInt(),
                )
            } else {
                // For an unsupported index the value is skipped, so the reader stays in step with
                // the entry's layout.
                reader.skipValue()
            }
            // The third element is always skipped, so an entry with any other element count makes
            // skipValue or endArray throw.
            reader.skipValue()
            reader.endArray()
        }
        reader.endArray()
        return ConfigMessageParams(configList)
    }

    override fun toJson(writer: JsonWriter, value: ConfigMessageParams?) {
        throw UnsupportedOperationException()
    }
}
