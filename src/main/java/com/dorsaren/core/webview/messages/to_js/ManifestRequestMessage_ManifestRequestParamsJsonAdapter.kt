/*
 * Converts ManifestRequestParams to and from a JSON object with the keys url, cleanedUrl, timeslot
 * and segmentType. Reading makes one pass over the object. It matches each key against a fixed
 * options table and stores the value in a nullable local. The params are built only after the
 * object closes and all four values have been seen. Writing emits the four keys in a fixed order
 * through the same per-type adapters, which are looked up from Moshi once, in the constructor.
 */
package com.dorsaren.core.webview.messages.to_js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for ManifestRequestMessage.ManifestRequestParams
 */
internal class ManifestRequestMessage_ManifestRequestParamsJsonAdapter(moshi: Moshi) :
    JsonAdapter<ManifestRequestMessage.ManifestRequestParams>() {

    /**
     * selectName returns a key's index in this list, so the when branches in fromJson must follow
     * this order. Adding a field means appending a name here and adding a branch with the matching
     * index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "url", "cleanedUrl", "timeslot", "segmentType"
    )

    /**
     * One String adapter serves both url and cleanedUrl. The last argument is the field name
     * passed to Moshi with the lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")
    /**
     * This is a primitive long adapter. The elvis checks in fromJson turn any null it returns into
     * an error.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "timeslot")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "segmentType")

    override fun toString(): String = "GeneratedJsonAdapter(ManifestRequestMessage.ManifestRequestParams)"

    override fun fromJson(reader: JsonReader): ManifestRequestMessage.ManifestRequestParams {
        var url: String? = null
        var cleanedUrl: String? = null
        var timeslot: Long? = null
        var segmentType: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null in a known field throws at once instead of leaving the local unset.
                // If a key appears twice, the later value overwrites the earlier one.
                0 -> url = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("url", "url", reader)
                1 -> cleanedUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cleanedUrl", "cleanedUrl", reader)
                2 -> timeslot = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timeslot", "timeslot", reader)
                3 -> segmentType = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("segmentType", "segmentType", reader)
                -1 -> {
                    // An index of -1 means the key is not in options. The name and its value are
                    // both skipped, so {"url":"a","extra":5,...} still parses.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key missing from the object leaves its local null, and missingProperty is thrown here
        // naming that field.
        return ManifestRequestMessage.ManifestRequestParams(
            url = url ?: throw Util.missingProperty("url", "url", reader),
            cleanedUrl = cleanedUrl ?: throw Util.missingProperty("cleanedUrl", "cleanedUrl", reader),
            timeslot = timeslot ?: throw Util.missingProperty("timeslot", "timeslot", reader),
            segmentType = segmentType ?: throw Util.missingProperty("segmentType", "segmentType", reader)
        )
    }

    /**
     * A null value is rejected rather than written as JSON null. Callers that need null must wrap
     * the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ManifestRequestMessage.ManifestRequestParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("cleanedUrl")
        stringAdapter.toJson(writer, value_.cleanedUrl)
        writer.name("timeslot")
        longAdapter.toJson(writer, value_.timeslot)
        writer.name("segmentType")
        intAdapter.toJson(writer, value_.segmentType)
        writer.endObject()
    }
}
