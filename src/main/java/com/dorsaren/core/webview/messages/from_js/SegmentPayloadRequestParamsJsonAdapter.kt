/*
 * Reads and writes SegmentPayloadRequestParams, whose ws flag may be left out of the JSON and then
 * takes its Kotlin default. fromJson records in a bit mask whether ws was present. When it was,
 * the ordinary constructor is called. Otherwise the class's default-aware constructor is found by
 * reflection, kept in constructorRef and invoked with the mask, so Kotlin fills in ws itself.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.dorsaren.core.SegmentId

import java.lang.reflect.Constructor

class SegmentPayloadRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SegmentPayloadRequestParams>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("segmentId", "ws")

    private val segmentIdAdapter: JsonAdapter<SegmentId> = moshi.adapter(
        SegmentId::class.java, emptySet(), "segmentId"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType, emptySet(), "ws"
    )

    /**
     * Volatile so a constructor stored by one thread is seen by others; until one is stored, each
     * call may repeat the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SegmentPayloadRequestParams>? = null

    override fun fromJson(reader: JsonReader): SegmentPayloadRequestParams {
        var segmentId: SegmentId? = null
        var ws: Boolean? = false
        // All bits set means every defaultable parameter still takes its default; bit 1 stands for
        // ws, the second constructor parameter.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> segmentId = segmentIdAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("segmentId", "segmentId", reader)
                1 -> {
                    ws = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("ws", "ws", reader)
                    // clear the default bit of "ws": it was given explicitly
                    mask0 = 0xFFFFFFFD.toInt()
                }

                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -3 is -1 with bit 1 cleared, meaning ws appeared in the JSON, so both values are known
        // and no reflection is needed.
        if (mask0 == -3) {
            return SegmentPayloadRequestParams(
                segmentId = segmentId ?: throw Util.missingProperty("segmentId", "segmentId", reader),
                ws = ws!!
            )
        }

        // fall back to the synthetic constructor so defaults are applied
        val local = constructorRef ?: SegmentPayloadRequestParams::class.java
            .getDeclaredConstructor(
                SegmentId::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { constructorRef = it }

        // The trailing null fills the marker parameter; while mask0 is still -1 the ws argument is
        // ignored and the default applies, so {"segmentId":...} alone yields ws = false.
        return local.newInstance(
            segmentId ?: throw Util.missingProperty("segmentId", "segmentId", reader),
            ws,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SegmentPayloadRequestParams?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("segmentId"); segmentIdAdapter.toJson(writer, value.segmentId)
        writer.name("ws"); booleanAdapter.toJson(writer, value.ws)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(SegmentPayloadRequestParams)"
}
