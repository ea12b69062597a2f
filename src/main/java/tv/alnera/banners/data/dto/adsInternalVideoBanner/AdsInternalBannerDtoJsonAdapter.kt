/*
 * Converts AdsInternalBannerDto to and from JSON objects for Moshi. Reading matches each key
 * against a fixed options table and hands the value to an adapter shared by all fields of that
 * type. A bit mask records which of the three defaulted fields (pack_id, url, channel_id)
 * appeared. When all three appeared, the primary constructor is called; otherwise the
 * default-argument constructor, found by reflection and cached in constructorRef, is called so the
 * missing ones get their declared null defaults. Writing emits every property under the same keys.
 */
package tv.alnera.banners.data.dto.adsInternalVideoBanner

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

internal class AdsInternalBannerDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdsInternalBannerDto>() {

    /**
     * The order of keys here fixes the indexes that selectName returns and that the when branches
     * in fromJson match, so inserting a key shifts every branch after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "description", "title",
        "content_vertical", "content_horizontal", "button_text", "additional_text", "show_time",
        "non_skippable", "type", "content_type", "pack_id", "url", "channel_id", "tap_area")

    /**
     * Each of these adapters serves every field of its type; the property name passed is just the
     * first field that uses it.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "description")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "packId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "url")

    /**
     * The default-argument constructor is looked up on first need and kept. It is volatile so
     * other threads see the stored reference, though two threads may both look it up before either
     * stores it.
     */
    @Volatile
    private var constructorRef: Constructor<AdsInternalBannerDto>? = null

    override fun toString(): String {
        // The initial capacity of 42 equals the output length: 21 for the prefix, 20 for the class
        // name and 1 for the closing parenthesis.
        return buildString(42) {
            append("GeneratedJsonAdapter(").append("AdsInternalBannerDto").append(')')
        }
    }

    /**
     * Every local starts null, so after the loop a null means the key never appeared; a repeated
     * key simply overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): AdsInternalBannerDto {
        var id: Int? = null
        var description: String? = null
        var title: String? = null
        var contentVertical: String? = null
        var contentHorizontal: String? = null
        var buttonText: String? = null
        var additionalText: String? = null
        var showTime: Int? = null
        var nonSkippable: Int? = null
        var type: String? = null
        var mediaType: String? = null
        var packId: Long? = null
        var url: String? = null
        var channelId: Long? = null
        var tapArea: Int? = null
        // A set bit i means constructor parameter i takes its default; only bits 11, 12 and 13
        // (packId, url, channelId) are ever cleared.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a key not listed there.
            when (reader.selectName(options)) {
                0 -> {
                    // A required field rejects an explicit JSON null here with unexpectedNull,
                    // separate from the missingProperty error raised later when the key is absent.
                    id = intAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                }

                1 -> 
                {
                    description = stringAdapter.fromJson(reader) ?: throw unexpectedNull("description", "description", reader)
                }

                2 -> 
                {
                    title = stringAdapter.fromJson(reader) ?: throw unexpectedNull("title", "title", reader)
                }

                3 -> 
                {
                    contentVertical = stringAdapter.fromJson(reader) ?: throw unexpectedNull("contentVertical", "content_vertical", reader)
                }

                4 -> 
                {
                    contentHorizontal = stringAdapter.fromJson(reader) ?: throw unexpectedNull("contentHorizontal", "content_horizontal", reader)
                }

                5 -> 
                {
                    buttonText = stringAdapter.fromJson(reader) ?: throw unexpectedNull("buttonText", "button_text", reader)
                }

                6 -> 
                {
                    additionalText = stringAdapter.fromJson(reader) ?: throw unexpectedNull("additionalText", "additional_text", reader)
                }

                7 -> 
                {
                    showTime = intAdapter.fromJson(reader) ?: throw unexpectedNull("showTime", "show_time", reader)
                }

                8 -> 
                {
                    nonSkippable = intAdapter.fromJson(reader) ?: throw unexpectedNull("nonSkippable", "non_skippable", reader)
                }

                9 -> type = stringAdapter.fromJson(reader) ?: throw unexpectedNull("type", "type",
                        reader)
                10 -> mediaType = stringAdapter.fromJson(reader) ?: throw unexpectedNull("mediaType", "content_type", reader)
                11 -> 
                {
                    // Nullable fields accept JSON null and clear their bit anyway, so an explicit
                    // null counts as present and is passed rather than the default.
                    packId = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0x800.inv()
                }

                12 -> 
                {
                    url = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x1000.inv()
                }

                13 -> 
                {
                    channelId = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0x2000.inv()
                }

                14 -> tapArea = intAdapter.fromJson(reader) ?: throw unexpectedNull("tapArea", "tap_area", reader)
                -1 -> {
                    // An unknown key is consumed together with its value, nested objects or arrays
                    // included, and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All properties with defaults were present, so the primary constructor can be used directly
        if (mask == -14337) {
            // The value -14337 is -1 with 0x800, 0x1000 and 0x2000 cleared (-1 minus 14336),
            // meaning all three optional keys were seen.
            @Suppress("UNCHECKED_CAST")
            return AdsInternalBannerDto(
                id = id ?: throw missingProperty("id", "id", reader),
                description = description ?: throw missingProperty("description", "description", reader),
                title = title ?: throw missingProperty("title", "title", reader),
                contentVertical = contentVertical ?: throw missingProperty("contentVertical", "content_vertical", reader),
                contentHorizontal = contentHorizontal ?: throw missingProperty("contentHorizontal", "content_horizontal", reader),
                buttonText = buttonText ?: throw missingProperty("buttonText", "button_text", reader),
                additionalText = additionalText ?: throw missingProperty("additionalText", "additional_text", reader),
                showTime = showTime ?: throw missingProperty("showTime", "show_time", reader),
                nonSkippable = nonSkippable ?: throw missingProperty("nonSkippable", "non_skippable", reader),
                type = type ?: throw missingProperty("type", "type", reader),
                mediaType = mediaType ?: throw missingProperty("mediaType", "content_type", reader),
                packId = packId,
                url = url,
                channelId = channelId,
                tapArea = tapArea ?: throw missingProperty("tapArea", "tap_area", reader)
            )
        }
        // Reaching here means at least one optional key was absent. For example, with only url
        // missing, mask is -1 minus 0x2800, which is -10241; its bit 12 stays set, so url takes
        // its default.
        @Suppress("UNCHECKED_CAST")
        var localConstructor = this.constructorRef
        if (localConstructor == null) {
            // The lookup lists the fifteen property types in declaration order, then an Int for
            // the mask and the marker type, matching the synthetic constructor Kotlin emits for
            // default arguments.
            localConstructor = AdsInternalBannerDto::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                String::class.java,
                Long::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = localConstructor
        }
        // Required fields are still checked for absence here; the two trailing arguments are the
        // mask and a null marker.
        return localConstructor.newInstance(
            id ?: throw missingProperty("id", "id", reader),
            description ?: throw missingProperty("description", "description", reader),
            title ?: throw missingProperty("title", "title", reader),
            contentVertical ?: throw missingProperty("contentVertical", "content_vertical", reader),
            contentHorizontal ?: throw missingProperty("contentHorizontal", "content_horizontal", reader),
            buttonText ?: throw missingProperty("buttonText", "button_text", reader),
            additionalText ?: throw missingProperty("additionalText", "additional_text", reader),
            showTime ?: throw missingProperty("showTime", "show_time", reader),
            nonSkippable ?: throw missingProperty("nonSkippable", "non_skippable", reader),
            type ?: throw missingProperty("type", "type", reader),
            mediaType ?: throw missingProperty("mediaType", "content_type", reader),
            packId,
            url,
            channelId,
            tapArea ?: throw missingProperty("tapArea", "tap_area", reader),
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: AdsInternalBannerDto?) {
        if (value == null) {
            // A null value is refused outright; writing a nullable value is left to the nullSafe
            // wrapper named in the message.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, nullable ones included, under the same keys and in the same
        // order as the options table.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("content_vertical")
        stringAdapter.toJson(writer, value.contentVertical)
        writer.name("content_horizontal")
        stringAdapter.toJson(writer, value.contentHorizontal)
        writer.name("button_text")
        stringAdapter.toJson(writer, value.buttonText)
        writer.name("additional_text")
        stringAdapter.toJson(writer, value.additionalText)
        writer.name("show_time")
        intAdapter.toJson(writer, value.showTime)
        writer.name("non_skippable")
        intAdapter.toJson(writer, value.nonSkippable)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("content_type")
        stringAdapter.toJson(writer, value.mediaType)
        writer.name("pack_id")
        nullableLongAdapter.toJson(writer, value.packId)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("channel_id")
        nullableLongAdapter.toJson(writer, value.channelId)
        writer.name("tap_area")
        intAdapter.toJson(writer, value.tapArea)
        writer.endObject()
    }
}
