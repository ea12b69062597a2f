/*
 * Converts PeeringMode to and from its ordinal number.
 */
package com.dorsaren.core.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.dorsaren.core.PeeringMode

internal class PeeringModeJsonAdapter : JsonAdapter<PeeringMode>() {
    private val values = PeeringMode.values()

    override fun fromJson(reader: JsonReader): PeeringMode? {
        // Clamping to 0..size maps negative input to the first constant, while input at or above
        // size yields null, e.g. with three constants -5 gives the first and 7 gives null.
        return values.getOrNull(
            reader.nextInt().coerceIn(
                0,
                values.size,
            ),
        )
    }

    override fun toJson(writer: JsonWriter, value: PeeringMode?) {
        writer.value(value?.ordinal)
    }
}
