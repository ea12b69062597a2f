/*
 * Converts TeleportData to and from a JSON object with snake_case keys. fromJson matches each key
 * by index against options, reads its value into a local, and clears that key's bit in mask0. It
 * then builds the object with the plain constructor when all ten keys were present, or otherwise
 * with the defaults constructor, passing the mask so that absent fields take their Kotlin
 * defaults. toJson always writes all ten keys. The four value adapters come from the Moshi passed
 * in and are shared by every field of the same type, and constructorRef caches the reflective
 * constructor across calls.
 */
package alnera.ru.domain.models.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class TeleportDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TeleportData>() {
  /**
   * selectName returns the position of a key in this list, so the order here must match the when
   * branches and the mask bits in fromJson; reordering one without the others puts values in the
   * wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "teleport_enabled", "keys", "low_device_fallback_enabled", "low_device_max_ram_mb_mobile", "low_device_max_ram_mb_tv", "low_device_max_sdk", "error_fallback_enabled", "error_fallback_ttl_hours", "only_download_enabled")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")

  /**
   * One adapter serves all four Boolean fields, although it is requested under the teleportEnabled
   * name.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "teleportEnabled")

  private val mapStringStringAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "keys")

  /**
   * Shared by all four Int fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "lowDeviceMaxRamMbMobile")

  /**
   * Volatile makes a constructor looked up on one thread visible to the others; if two threads
   * race, the only cost is a repeated lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TeleportData>? = null

  override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(").append("TeleportData").append(')') }

  override fun fromJson(reader: JsonReader): TeleportData {
    var id: Long = 0L
    var teleportEnabled: Boolean = false
    var keys: Map<String, String>? = null
    var lowDeviceFallbackEnabled: Boolean = false
    var lowDeviceMaxRamMbMobile: Int = 0
    var lowDeviceMaxRamMbTv: Int = 0
    var lowDeviceMaxSdk: Int = 0
    var errorFallbackEnabled: Boolean = false
    var errorFallbackTtlHours: Int = 0
    var onlyDownloadEnabled: Boolean = false
    // Bit n set means field n was absent and should take its default; all ten start set. For
    // example, id clears bit 0 with 0xfffffffe and onlyDownloadEnabled clears bit 9 with
    // 0xfffffdff.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null does not fall back to the default; it throws, and the error
          // names both the property and the JSON key.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          teleportEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("teleportEnabled", "teleport_enabled", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // keys stays null only while its bit is still set, which is what makes the non-null cast
          // on the direct constructor path hold.
          keys = mapStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("keys", "keys", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          lowDeviceFallbackEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lowDeviceFallbackEnabled", "low_device_fallback_enabled", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          lowDeviceMaxRamMbMobile = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lowDeviceMaxRamMbMobile", "low_device_max_ram_mb_mobile", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          lowDeviceMaxRamMbTv = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lowDeviceMaxRamMbTv", "low_device_max_ram_mb_tv", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          lowDeviceMaxSdk = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lowDeviceMaxSdk", "low_device_max_sdk", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          errorFallbackEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorFallbackEnabled", "error_fallback_enabled", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          errorFallbackTtlHours = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorFallbackTtlHours", "error_fallback_ttl_hours", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          onlyDownloadEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("onlyDownloadEnabled", "only_download_enabled", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc00 is the mask with bits 0 to 9 all cleared, meaning every key appeared, with
    // duplicates simply overwriting. Example: JSON without "keys" leaves 0xfffffc04, so the
    // reflective path runs and the constructor supplies the default map.
    if (mask0 == 0xfffffc00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TeleportData(
        id = id,
        teleportEnabled = teleportEnabled,
        keys = keys as Map<String, String>,
        lowDeviceFallbackEnabled = lowDeviceFallbackEnabled,
        lowDeviceMaxRamMbMobile = lowDeviceMaxRamMbMobile,
        lowDeviceMaxRamMbTv = lowDeviceMaxRamMbTv,
        lowDeviceMaxSdk = lowDeviceMaxSdk,
        errorFallbackEnabled = errorFallbackEnabled,
        errorFallbackTtlHours = errorFallbackTtlHours,
        onlyDownloadEnabled = onlyDownloadEnabled,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<TeleportData> = this.constructorRef ?: TeleportData::class.java.getDeclaredConstructor(
        Long::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType,
        Map::class.java,
        Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER,
      ).also { this.constructorRef = it }
      // The arguments are the ten values, then the mask, then the marker, matching the eleven
      // parameter types and the marker passed to getDeclaredConstructor. Values whose bit is set
      // are placeholders that the constructor replaces with defaults. Adding a property to
      // TeleportData means changing both lists.
      return localConstructor.newInstance(
        id,
        teleportEnabled,
        keys,
        lowDeviceFallbackEnabled,
        lowDeviceMaxRamMbMobile,
        lowDeviceMaxRamMbTv,
        lowDeviceMaxSdk,
        errorFallbackEnabled,
        errorFallbackTtlHours,
        onlyDownloadEnabled,
        mask0,
        /* DefaultConstructorMarker */ null,
      )
    }
  }

  /**
   * Rejects null instead of writing JSON null, and writes every field in fixed order, including
   * those still at their defaults.
   */
  override fun toJson(writer: JsonWriter, value_: TeleportData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("teleport_enabled")
    booleanAdapter.toJson(writer, value_.teleportEnabled)
    writer.name("keys")
    mapStringStringAdapter.toJson(writer, value_.keys)
    writer.name("low_device_fallback_enabled")
    booleanAdapter.toJson(writer, value_.lowDeviceFallbackEnabled)
    writer.name("low_device_max_ram_mb_mobile")
    intAdapter.toJson(writer, value_.lowDeviceMaxRamMbMobile)
    writer.name("low_device_max_ram_mb_tv")
    intAdapter.toJson(writer, value_.lowDeviceMaxRamMbTv)
    writer.name("low_device_max_sdk")
    intAdapter.toJson(writer, value_.lowDeviceMaxSdk)
    writer.name("error_fallback_enabled")
    booleanAdapter.toJson(writer, value_.errorFallbackEnabled)
    writer.name("error_fallback_ttl_hours")
    intAdapter.toJson(writer, value_.errorFallbackTtlHours)
    writer.name("only_download_enabled")
    booleanAdapter.toJson(writer, value_.onlyDownloadEnabled)
    writer.endObject()
  }
}
