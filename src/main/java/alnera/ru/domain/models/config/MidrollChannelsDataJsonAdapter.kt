/*
 * Converts MidrollChannelsData to and from JSON objects with the keys "id" and "profileType",
 * using Moshi's String and ProfileType adapters for each value. In fromJson, the reader loop fills
 * local variables and an int bit mask, and the mask then decides how the object is built. When
 * profileType is absent, construction goes through Kotlin's default-argument constructor, found by
 * reflection and cached across calls.
 */
package alnera.ru.domain.models.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import alnera.ru.domain.ProfileType

class MidrollChannelsDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MidrollChannelsData>() {
    /**
     * The index of each name here is the value selectName returns, so branch 0 is "id" and branch
     * 1 is "profileType".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "profileType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        setOf(),
        "id",
    )

    private val profileTypeAdapter: JsonAdapter<ProfileType> = moshi.adapter(
        ProfileType::class.java,
        setOf(),
        "profileType",
    )

    /**
     * Volatile publishes the cached constructor to other threads; a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MidrollChannelsData>? = null

    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(")
            append("MidrollChannelsData")
            append(')')
        }

    override fun fromJson(reader: JsonReader): MidrollChannelsData {
        var id: String? = null
        var profileType: ProfileType? = null
        // Starts with every bit set; a set bit i asks the default-argument constructor to use
        // parameter i's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names return -1 and are skipped along with their values.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    profileType = profileTypeAdapter.fromJson(reader)
                    if (profileType == null) {
                        throw Util.unexpectedNull("profileType", "profileType", reader)
                    }
                    // Clear bit 1: profileType was present, so its default is not needed
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Example: with both keys present the mask is -1 and 0xfffffffd, which equals 0xfffffffd,
        // so the plain constructor runs; with profileType missing the mask stays -1 and the else
        // branch applies.
        if (mask0 == 0xfffffffd.toInt()) return MidrollChannelsData(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            profileType = profileType as ProfileType,
        ) else {
            val localConstructor: Constructor<MidrollChannelsData> = this.constructorRef ?:
            MidrollChannelsData::class.java.getDeclaredConstructor(String::class.java, ProfileType::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the DefaultConstructorMarker slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                profileType,
                mask0,
                null,
            )
        }
    }

    /**
     * Always writes both keys, in the order id then profileType.
     */
    override fun toJson(writer: JsonWriter, value: MidrollChannelsData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("profileType")
        profileTypeAdapter.toJson(writer, value.profileType)
        writer.endObject()
    }
}
