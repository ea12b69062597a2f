/*
 * Reads and writes ChannelData as one JSON object through Moshi, using the JSON keys listed in
 * options. fromJson matches each key by its index in that table and decodes the value with one of
 * the delegate adapters built in the constructor. For each property that has a constructor
 * default, it clears one bit in a 32-bit mask. After the object ends, the mask decides between the
 * direct constructor call and Kotlin's synthetic defaults constructor, which is found by
 * reflection once and cached in constructorRef. The category key is not a constructor argument and
 * is applied to the built object last.
 */
package alnera.ru.domain.models.playlist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChannelDataJsonAdapter(moshi: Moshi) : JsonAdapter<ChannelData>() {
    /**
     * Holds the reflected synthetic constructor after its first lookup. It is volatile so that a
     * value stored by one thread is seen by others; threads racing on the first lookup each store
     * an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ChannelData>? = null

    /**
     * Key order is the contract with fromJson: selectName returns the index of the matched key,
     * and each when branch is keyed by that index, so inserting or reordering a key means
     * renumbering the branches. The table holds 30 keys, indices 0 to 29.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("our_id", "name_ru",
        "address", "index", "public", "number", "image", "is_foreign", "region_code", "sort",
        "drm_status", "is_federal", "use_foreign_player", "owner", "categories",
        "valvoro_events_url", "hasEpg", "stimezone", "with_url_sound", "foreign_player_key",
        "foreign_player", "is_valvoro", "stream", "use_external_player", "external_player_code",
        "drm", "day_archive", "with_archive", "url_archive", "category")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "sortIndex")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "access")

    /**
     * Requested with exactly the same arguments as stringAdapter; only the declared Kotlin type
     * differs, so number, image and url_archive keep a null the delegate returns instead of
     * failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "number")

    /**
     * Built for List<Integer>, because type arguments of a parameterized type must be object types
     * rather than the primitive int.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "categories")

    private val nullableForeignPlayerDataAdapter: JsonAdapter<ForeignPlayerData?> =
        moshi.adapter(ForeignPlayerData::class.java, emptySet(), "foreignPlayer")

    private val streamDataAdapter: JsonAdapter<StreamData> = moshi.adapter(StreamData::class.java,
        emptySet(), "stream")

    private val playlistCategoryAdapter: JsonAdapter<PlaylistCategory> =
        moshi.adapter(PlaylistCategory::class.java, emptySet(), "category")

    /**
     * The capacity 33 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 11 for "ChannelData" and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ChannelData").append(')')
    }

    /**
     * Consumes exactly one JSON object. Each local starts either as null (required or nullable
     * properties) or as a placeholder 0 or false (defaultable primitives). A placeholder only
     * reaches the object when its mask bit is cleared, meaning the key was read. Missing required
     * keys are reported only after the whole object has been read.
     */
    override fun fromJson(reader: JsonReader): ChannelData {
        var id: String? = null
        var ruName: String? = null
        var address: String? = null
        var sortIndex: Int? = null
        var access: Boolean? = null
        var number: String? = null
        var image: String? = null
        var isForeign = false
        var regionCode = 0
        var sort: Int? = null
        var drmStatus = 0
        var isFederal = false
        var useForeignPlayer = false
        var owner: String? = null
        var categories: List<Int>? = null
        var valvoroEventsUrl: String? = null
        var hasEpg = false
        var streamTimeZone = 0
        var withUrlSound = false
        var foreignPlayerKey = false
        var foreignPlayer: ForeignPlayerData? = null
        var isValvoro = false
        var stream: StreamData? = null
        var useExternalPlayer = false
        var externalPlayerCode: String? = null
        var drm = false
        var dayArchive = 0
        var withArchive = false
        var urlArchive: String? = null
        var category: PlaylistCategory? = null
        // Each cleared bit marks a parameter with a default value that was present in the JSON.
        var mask0 = -1
        // mask0 starts as -1, with all 32 bits set, one bit per constructor parameter position. A
        // set bit left at the end tells the synthetic constructor to use that parameter's default.
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key runs its branch again: the later value replaces the earlier one, and
            // the already-cleared mask bit stays cleared.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for a required key fails immediately with the exception built by
                // Util.unexpectedNull, which names both the Kotlin property and the JSON key.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "our_id",
                    reader)

                1 -> ruName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ruName",
                    "name_ru", reader)

                2 -> {
                    address = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("address",
                        "address", reader)
                    // Mask bits follow constructor parameter positions, not option indices:
                    // address is parameter 2, so bit 2 is cleared with 0xfffffffb. Keys without a
                    // default, such as our_id or index, clear no bit.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> sortIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sortIndex",
                    "index", reader)

                4 -> access = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("access",
                    "public", reader)

                // number is read through the nullable delegate, so an explicit null is stored
                // rather than rejected, and no mask bit is cleared for it.
                5 -> number = nullableStringAdapter.fromJson(reader)
                6 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    // image may be null yet still clears bit 6, so an explicit JSON null is passed
                    // through instead of the constructor default.
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    isForeign = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isForeign",
                        "is_foreign", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    regionCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("regionCode",
                        "region_code", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> sort = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sort", "sort",
                    reader)

                10 -> {
                    drmStatus = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("drmStatus",
                        "drm_status", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }

                11 -> {
                    isFederal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFederal",
                        "is_federal", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }

                12 -> {
                    useForeignPlayer = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("useForeignPlayer",
                        "use_foreign_player", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }

                13 -> {
                    owner = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("owner",
                        "owner", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }

                14 -> {
                    categories = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categories",
                        "categories", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }

                15 -> {
                    valvoroEventsUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valvoroEventsUrl",
                        "valvoro_events_url", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }

                16 -> {
                    hasEpg = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasEpg",
                        "hasEpg", reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }

                17 -> {
                    streamTimeZone = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamTimeZone",
                        "stimezone", reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }

                18 -> {
                    withUrlSound = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("withUrlSound",
                        "with_url_sound", reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }

                19 -> {
                    foreignPlayerKey = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("foreignPlayerKey",
                        "foreign_player_key", reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }

                // Like number, foreign_player clears no bit and accepts an explicit null.
                20 -> foreignPlayer = nullableForeignPlayerDataAdapter.fromJson(reader)
                21 -> {
                    isValvoro = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isValvoro",
                        "is_valvoro", reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }

                // stream is required: a JSON null fails here, while an absent key fails after
                // endObject.
                22 -> stream = streamDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stream",
                    "stream", reader)

                // From here on, option indices and parameter positions differ by two:
                // use_external_player is option 23 but parameter 25, so it clears bit 25
                // (0xfdffffff). Parameters 23, 24 and 28 have no key in options.
                23 -> {
                    useExternalPlayer = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("useExternalPlayer",
                        "use_external_player", reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }

                24 -> {
                    externalPlayerCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("externalPlayerCode",
                        "external_player_code", reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }

                25 -> {
                    drm = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("drm", "drm",
                        reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }

                26 -> {
                    dayArchive = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dayArchive",
                        "day_archive", reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }

                27 -> {
                    withArchive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("withArchive",
                        "with_archive", reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }

                28 -> {
                    urlArchive = nullableStringAdapter.fromJson(reader)
                    // 0x7fffffff fits in Int, so unlike the other masks it needs no toInt(); the
                    // other literals exceed Int.MAX_VALUE and stay Long until converted. A JSON
                    // null still clears bit 31, which keeps the null instead of the default.
                    mask0 = mask0 and 0x7fffffff
                }
                // category is not a constructor parameter and touches no mask bit; its value is
                // held until the object is built.
                29 -> category = playlistCategoryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
                    "category", reader)
            }
        }
        // Closing the object before the required-property checks means a missing key is reported
        // only once the whole object has been consumed.
        reader.endObject()
        val result: ChannelData
        // 0x11d0023b has only bits 0, 1, 3, 4, 5, 9, 20, 22, 23, 24 and 28 set, the positions no
        // branch clears, so it is reached only when all 21 defaultable keys were read. For
        // example, if "drm" is absent, bit 27 stays set, mask0 becomes 0x19d0023b and the
        // reflective branch runs. In the direct call, casts such as address as String hold because
        // each of those bits is cleared only after a non-null value was assigned.
        if (mask0 == 0x11d0023b) {
            // All parameters with default values were present, call the primary constructor.
            result = ChannelData(
                id = id ?: throw Util.missingProperty("id", "our_id", reader),
                ruName = ruName ?: throw Util.missingProperty("ruName", "name_ru", reader),
                address = address as String,
                sortIndex = sortIndex ?: throw Util.missingProperty("sortIndex", "index", reader),
                access = access ?: throw Util.missingProperty("access", "public", reader),
                number = number,
                image = image,
                isForeign = isForeign,
                regionCode = regionCode,
                sort = sort ?: throw Util.missingProperty("sort", "sort", reader),
                drmStatus = drmStatus,
                isFederal = isFederal,
                useForeignPlayer = useForeignPlayer,
                owner = owner as String,
                categories = categories as List<Int>,
                valvoroEventsUrl = valvoroEventsUrl as String,
                hasEpg = hasEpg,
                streamTimeZone = streamTimeZone,
                withUrlSound = withUrlSound,
                foreignPlayerKey = foreignPlayerKey,
                foreignPlayer = foreignPlayer,
                isValvoro = isValvoro,
                stream = stream ?: throw Util.missingProperty("stream", "stream", reader),
                useExternalPlayer = useExternalPlayer,
                externalPlayerCode = externalPlayerCode as String,
                drm = drm,
                dayArchive = dayArchive,
                withArchive = withArchive,
                urlArchive = urlArchive
            )
        } else {
            // Some defaulted parameters are missing, use the synthetic defaults constructor.
            val localConstructor: Constructor<ChannelData> = this.constructorRef
                ?: ChannelData::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    List::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    ForeignPlayerData::class.java,
                    Boolean::class.javaPrimitiveType,
                    StreamData::class.java,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Arguments follow the constructor's declared order. The literals 0, false and null
            // fill parameters 23, 24 and 28, whose mask bits are always set, so the constructor
            // substitutes their defaults. mask0 tells it the same for every absent defaultable
            // key, and the trailing null fills the marker slot. An exception thrown inside the
            // constructor surfaces wrapped in InvocationTargetException, unlike the direct call
            // above.
            result = localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "our_id", reader),
                ruName ?: throw Util.missingProperty("ruName", "name_ru", reader),
                address,
                sortIndex ?: throw Util.missingProperty("sortIndex", "index", reader),
                access ?: throw Util.missingProperty("access", "public", reader),
                number,
                image,
                isForeign,
                regionCode,
                sort ?: throw Util.missingProperty("sort", "sort", reader),
                drmStatus,
                isFederal,
                useForeignPlayer,
                owner,
                categories,
                valvoroEventsUrl,
                hasEpg,
                streamTimeZone,
                withUrlSound,
                foreignPlayerKey,
                foreignPlayer,
                isValvoro,
                stream ?: throw Util.missingProperty("stream", "stream", reader),
                0,
                false,
                useExternalPlayer,
                externalPlayerCode,
                drm,
                null,
                dayArchive,
                withArchive,
                urlArchive,
                mask0,
                null
            )
        }
        // If category was absent, the value the constructor produced is kept; a category that was
        // read always overwrites it, since a null one already failed.
        return result.apply {
            this.category = category ?: this.category
        }
    }

    /**
     * Writes every key in the order of the options table, using the same delegates. Reading the
     * output back therefore sees every defaultable key, unless the writer drops a null image or
     * url_archive.
     */
    override fun toJson(writer: JsonWriter, value_: ChannelData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("our_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name_ru")
        stringAdapter.toJson(writer, value_.ruName)
        writer.name("address")
        stringAdapter.toJson(writer, value_.address)
        writer.name("index")
        intAdapter.toJson(writer, value_.sortIndex)
        writer.name("public")
        booleanAdapter.toJson(writer, value_.access)
        writer.name("number")
        nullableStringAdapter.toJson(writer, value_.number)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("is_foreign")
        booleanAdapter.toJson(writer, value_.isForeign)
        writer.name("region_code")
        intAdapter.toJson(writer, value_.regionCode)
        writer.name("sort")
        intAdapter.toJson(writer, value_.sort)
        writer.name("drm_status")
        intAdapter.toJson(writer, value_.drmStatus)
        writer.name("is_federal")
        booleanAdapter.toJson(writer, value_.isFederal)
        writer.name("use_foreign_player")
        booleanAdapter.toJson(writer, value_.useForeignPlayer)
        writer.name("owner")
        stringAdapter.toJson(writer, value_.owner)
        writer.name("categories")
        listOfIntAdapter.toJson(writer, value_.categories)
        writer.name("valvoro_events_url")
        stringAdapter.toJson(writer, value_.valvoroEventsUrl)
        writer.name("hasEpg")
        booleanAdapter.toJson(writer, value_.hasEpg)
        writer.name("stimezone")
        intAdapter.toJson(writer, value_.streamTimeZone)
        writer.name("with_url_sound")
        booleanAdapter.toJson(writer, value_.withUrlSound)
        writer.name("foreign_player_key")
        booleanAdapter.toJson(writer, value_.foreignPlayerKey)
        writer.name("foreign_player")
        // foreign_player goes through the nullable delegate, so a null value is handed to the
        // writer rather than rejected.
        nullableForeignPlayerDataAdapter.toJson(writer, value_.foreignPlayer)
        writer.name("is_valvoro")
        booleanAdapter.toJson(writer, value_.isValvoro)
        writer.name("stream")
        streamDataAdapter.toJson(writer, value_.stream)
        writer.name("use_external_player")
        booleanAdapter.toJson(writer, value_.useExternalPlayer)
        writer.name("external_player_code")
        stringAdapter.toJson(writer, value_.externalPlayerCode)
        writer.name("drm")
        booleanAdapter.toJson(writer, value_.drm)
        writer.name("day_archive")
        intAdapter.toJson(writer, value_.dayArchive)
        writer.name("with_archive")
        booleanAdapter.toJson(writer, value_.withArchive)
        writer.name("url_archive")
        nullableStringAdapter.toJson(writer, value_.urlArchive)
        writer.name("category")
        // category is written last, matching its place as the final option; fromJson restores it
        // after construction.
        playlistCategoryAdapter.toJson(writer, value_.category)
        writer.endObject()
    }
}
