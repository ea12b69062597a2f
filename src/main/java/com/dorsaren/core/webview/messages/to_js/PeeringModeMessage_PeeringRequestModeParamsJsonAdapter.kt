/*
 * Converts PeeringModeMessage.PeeringRequestModeParams to and from a JSON object with a single
 * "mode" field, handing the value itself to Moshi's PeeringMode adapter.
 */
package com.dorsaren.core.webview.messages.to_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.dorsaren.core.PeeringMode

import java.io.IOException

class PeeringModeMessage_PeeringRequestModeParamsJsonAdapter(moshi:Moshi):JsonAdapter<PeeringModeMessage.PeeringRequestModeParams>() {
    private val options = JsonReader.Options.of("mode")
    private val peeringModeAdapter: JsonAdapter<PeeringMode> = moshi.adapter(PeeringMode::class.java, emptySet(), "mode")
    @Throws(IOException::class)
    override fun fromJson(reader:JsonReader):PeeringModeMessage.PeeringRequestModeParams {
        var mode:PeeringMode? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for "mode" and -1 for any other name, which is skipped with its
            // value; a repeated "mode" keeps the last one.
            when(reader.selectName(options)) {
                // An explicit JSON null for mode fails here rather than being treated as absent.
                0 -> mode = peeringModeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If no "mode" key was read, missingProperty is thrown instead of building the object.
        return PeeringModeMessage.PeeringRequestModeParams(mode ?: throw Util.missingProperty("mode", "mode", reader))
    }

    @Throws(IOException::class)
    override fun toJson(writer:JsonWriter, value_:PeeringModeMessage.PeeringRequestModeParams?) {
        if (value_ == null) {
            // A null value is rejected; nullSafe() wraps the adapter to write nulls instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mode")
        peeringModeAdapter.toJson(writer, value_.mode)
        writer.endObject()
    }

    override fun toString():String {
        return buildString(65) { append("GeneratedJsonAdapter(PeeringModeMessage.PeeringRequestModeParams)") }
    }
}
