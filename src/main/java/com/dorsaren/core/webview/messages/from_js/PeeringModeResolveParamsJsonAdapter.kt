/*
 * Converts PeeringModeResolveParams to and from a JSON object whose single key "mode" is read and
 * written through the PeeringMode adapter taken from the Moshi instance passed to the constructor.
 * Reading walks the object's keys, keeps the last non-null "mode", skips any other key, and builds
 * the value only after the object is closed. Writing emits exactly that one key.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.dorsaren.core.PeeringMode

@Suppress("unused")
class PeeringModeResolveParamsJsonAdapter(moshi: Moshi) : JsonAdapter<PeeringModeResolveParams>() {
    private val options = JsonReader.Options.of("mode")

    private val peeringModeAdapter: JsonAdapter<PeeringMode> = moshi.adapter(PeeringMode::class.java, emptySet(), "mode")

    override fun fromJson(reader: JsonReader): PeeringModeResolveParams {
        var mode: PeeringMode? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for "mode" and -1 for any other key. A repeated "mode" overwrites
            // the earlier one, and an explicit null throws at once.
            when (reader.selectName(options)) {
                0 -> {
                    mode =
                        peeringModeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "mode",
                            "mode",
                            reader,
                        )
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PeeringModeResolveParams(
            mode = mode ?: throw Util.missingProperty("mode", "mode", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: PeeringModeResolveParams?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("mode")
        peeringModeAdapter.toJson(writer, value_.mode)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PeeringModeResolveParams)"
}
