/*
 * Converts InfoImageVideoBannerDto to and from JSON with Moshi. fromJson accepts keys in any order
 * through the options table and records each defaulted field it sees by clearing a bit in mask0.
 * It then builds the object in one of two ways: a direct constructor call when every defaulted
 * field was present, or the Kotlin default-arguments constructor, found by reflection, which fills
 * in the missing fields. The delegate adapters are built once from the Moshi instance passed in
 * and are shared by fromJson and toJson, which writes under the same keys.
 */
package tv.alnera.banners.data.dto.infoBanner

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

internal class InfoImageVideoBannerDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<InfoImageVideoBannerDto>() {

    /**
     * Key order fixes the index that selectName returns, so it must match the when branches in
     * fromJson: "id" is 0 and "playlists" is 15. Inserting or moving a key shifts every later
     * branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "description_ru",
        "title_ru",
        "image",
        "image_horizontal",
        "button_text",
        "additional_text",
        "show_time",
        "non_skippable",
        "type",
        "pack_id",
        "url",
        "internal_url",
        "media_type",
        "tap_area",
        "playlists",
    )

    /**
     * There is one delegate per distinct type, shared by every field of that type. stringAdapter
     * also reads and writes description, title and buttonText; the field name given is only its
     * first user.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "id",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "imageOrVideoVertical",
        )

    /**
     * javaObjectType requests boxed Integer, so a JSON null comes back as null instead of being
     * rejected as it is for the primitive intAdapter below.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "showTime",
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet(),
            "nonSkippable",
        )

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(
            Long::class.javaObjectType,
            emptySet(),
            "packId",
        )

    /**
     * Types.newParameterizedType keeps the element type, so list entries are read as PlaylistsDto
     * through whatever adapter Moshi holds for that type.
     */
    private val nullableListOfPlaylistsDtoAdapter: JsonAdapter<List<PlaylistsDto>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                PlaylistsDto::class.java,
            ),
            emptySet(),
            "playlists",
        )

    /**
     * Caches the default-arguments constructor, filled on the first fromJson call that misses a
     * defaulted key. Volatile, so other threads see it once written; threads racing on the first
     * lookup each resolve it, and one result is kept.
     */
    @Volatile
    private var constructorRef: Constructor<InfoImageVideoBannerDto>? = null

    /**
     * A capacity of 45 is exactly the length of the resulting text.
     */
    override fun toString(): String =
        buildString(45) {
            append("GeneratedJsonAdapter(")
            append("InfoImageVideoBannerDto")
            append(')')
        }

    /**
     * Throws JsonDataException via unexpectedNull when a non-null field holds JSON null, and via
     * missingProperty when id or tap_area is absent. A repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): InfoImageVideoBannerDto {
        // Null here means "not seen". After the loop only the required fields are checked for
        // null; the rest rely on mask0.
        var localId: String? = null
        var localDescription: String? = null
        var localTitle: String? = null
        var localImageOrVideoVertical: String? = null
        var localImageOrVideoHorizontal: String? = null
        var localButtonText: String? = null
        var localAdditionalText: String? = null
        var localShowTime: Int? = null
        // Starts at 0, not null, because the reflective constructor takes a primitive int here and
        // cannot receive null, even when bit 8 tells it to use the default.
        var localNonSkippable: Int? = 0
        var localType: String? = null
        var localPackId: Long? = null
        var localUrl: String? = null
        var localInternalUrl: String? = null
        var localMediaType: String? = null
        var localTapArea: Int? = null
        var localPlaylists: List<PlaylistsDto>? = null
        // All 32 bits start set. Bit n stands for constructor parameter n, and each defaulted
        // field clears its bit when read; for example, title_ru (parameter 2) ANDs with
        // 0xfffffffb. Bits 0, 13 and 14 (id, media_type, tap_area) have no default and stay set.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra fields do not
                    // make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    localId =
                        stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                }

                1 -> {
                    localDescription = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("description", "description_ru", reader)
                    // An explicit null is refused for this non-null field, even though a missing
                    // key would quietly get the empty default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    localTitle = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("title", "title_ru", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    localImageOrVideoVertical = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    localImageOrVideoHorizontal = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    localButtonText = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("buttonText", "button_text", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    // An explicit null is kept as null and still clears the bit, so
                    // {"additional_text": null} gives null rather than the empty default.
                    // show_time behaves the same way with its default of 0.
                    localAdditionalText = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    localShowTime = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    // A null non_skippable is refused, while a missing one keeps the default 0
                    // because bit 8 stays set.
                    localNonSkippable = intAdapter.fromJson(reader)
                        ?: throw unexpectedNull("nonSkippable", "non_skippable", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    localType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }

                10 -> {
                    localPackId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }

                11 -> {
                    localUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }

                12 -> {
                    localInternalUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }

                13 -> {
                    // media_type and tap_area have no default, so they touch no mask bit. A
                    // missing media_type stays null and is passed on as null.
                    localMediaType = nullableStringAdapter.fromJson(reader)
                }

                14 -> {
                    localTapArea = intAdapter.fromJson(reader)
                        ?: throw unexpectedNull("tapArea", "tap_area", reader)
                }

                15 -> {
                    // This clears bit 15, not 13, because the parameter position picks the bit,
                    // not the order of the when branches.
                    localPlaylists = nullableListOfPlaylistsDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffff6001 is the value when all 13 defaulted keys were present: only bits 0, 13 and 14
        // and the unused bits 16 to 31 remain set. Every value is then known and the plain
        // constructor runs. The !! cannot fail, because each such local was assigned when its bit
        // was cleared.
        if (mask0 == 0xffff6001.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return InfoImageVideoBannerDto(
                id = localId ?: throw missingProperty("id", "id", reader),
                description = localDescription!!,
                title = localTitle!!,
                imageOrVideoVertical = localImageOrVideoVertical,
                imageOrVideoHorizontal = localImageOrVideoHorizontal,
                buttonText = localButtonText!!,
                additionalText = localAdditionalText,
                showTime = localShowTime,
                nonSkippable = localNonSkippable!!,
                type = localType,
                packId = localPackId,
                url = localUrl,
                internalUrl = localInternalUrl,
                mediaType = localMediaType,
                tapArea = localTapArea
                    ?: throw missingProperty("tapArea", "tap_area", reader),
                playlists = localPlaylists,
            )
        } else {
            // A missing defaulted key, for example no title_ru, leaves its bit set (mask
            // 0xffff6005), so this path is taken. The Kotlin default-arguments constructor takes
            // the 16 parameters, then the mask, then the marker, and substitutes the declared
            // default wherever a bit is set.
            val localConstructor: Constructor<InfoImageVideoBannerDto> =
                constructorRef ?: InfoImageVideoBannerDto::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.java,
                    String::class.java,
                    Long::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.java,
                    List::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            // Required fields are checked before newInstance, so a missing id or tap_area gives a
            // JSON error that names the key instead of a reflection failure.
            val checkedId =
                localId ?: throw missingProperty("id", "id", reader)
            val checkedTapArea =
                localTapArea ?: throw missingProperty("tapArea", "tap_area", reader)
            // The last argument, null, fills the marker parameter.
            return localConstructor.newInstance(
                checkedId,
                localDescription,
                localTitle,
                localImageOrVideoVertical,
                localImageOrVideoHorizontal,
                localButtonText,
                localAdditionalText,
                localShowTime,
                localNonSkippable,
                localType,
                localPackId,
                localUrl,
                localInternalUrl,
                localMediaType,
                checkedTapArea,
                localPlaylists,
                mask0,
                null,
            )
        }
    }

    /**
     * Writes all 16 keys in the same order as options. Whether keys with null values appear
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: InfoImageVideoBannerDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("description_ru")
        stringAdapter.toJson(writer, value_.description)
        writer.name("title_ru")
        stringAdapter.toJson(writer, value_.title)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.imageOrVideoVertical)
        writer.name("image_horizontal")
        nullableStringAdapter.toJson(writer, value_.imageOrVideoHorizontal)
        writer.name("button_text")
        stringAdapter.toJson(writer, value_.buttonText)
        writer.name("additional_text")
        nullableStringAdapter.toJson(writer, value_.additionalText)
        writer.name("show_time")
        nullableIntAdapter.toJson(writer, value_.showTime)
        writer.name("non_skippable")
        intAdapter.toJson(writer, value_.nonSkippable)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("pack_id")
        nullableLongAdapter.toJson(writer, value_.packId)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("internal_url")
        nullableStringAdapter.toJson(writer, value_.internalUrl)
        writer.name("media_type")
        nullableStringAdapter.toJson(writer, value_.mediaType)
        writer.name("tap_area")
        intAdapter.toJson(writer, value_.tapArea)
        writer.name("playlists")
        nullableListOfPlaylistsDtoAdapter.toJson(writer, value_.playlists)
        writer.endObject()
    }
}
