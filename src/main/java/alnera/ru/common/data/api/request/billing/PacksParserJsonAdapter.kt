/*
 * Reads and writes a PacksParser as a JSON object with 26 named fields, one per property. fromJson
 * matches each name against a prebuilt options table, reads the value with the adapter for its
 * type and keeps it in a nullable local. After the object closes, every field except promo_price,
 * target_action and target_action_token_adjust must have been seen, or it throws. toJson writes
 * all 26 names back in the same order. The adapters are looked up from Moshi once, when this
 * adapter is built, and shared by every call.
 */
package alnera.ru.common.data.api.request.billing

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class PacksParserJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PacksParser>() {
  /**
   * A name's position is its branch number in fromJson: selectName on type gives 8, so the value
   * goes to packType. Reordering this list without the branches would put values into the wrong
   * fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "identifier", "name_ru", "description_ru", "image", "page_image", "duration", "price", "type", "adult", "channels", "vod_services", "archived", "pack_desc", "paid", "promo_btn_text", "promo_period", "promo_available", "promo_price", "promo_description", "advantages", "short_promo_text", "text_under_button", "sort", "target_action", "target_action_token_adjust")

  /**
   * The last argument only names a property for Moshi's error message if the lookup fails; one
   * adapter serves every field of its type, and stringAdapter, for example, reads twelve string
   * fields.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "packId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "identifier")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "packType")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "adult")

  /**
   * List adapters read a whole JSON array, each element through the adapter Moshi holds for
   * Channels, VodService or AdvantagesParser.
   */
  private val listChannelsAdapter: JsonAdapter<List<Channels>> = moshi.adapter(Types.newParameterizedType(List::class.java, Channels::class.java), emptySet(), "channels")

  private val listVodServiceAdapter: JsonAdapter<List<VodService>> = moshi.adapter(Types.newParameterizedType(List::class.java, VodService::class.java), emptySet(), "vodServices")

  /**
   * Serves the three fields that may be null or absent; a JSON null is kept as null instead of
   * throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "promoPrice")

  private val listAdvantagesParserAdapter: JsonAdapter<List<AdvantagesParser>> = moshi.adapter(Types.newParameterizedType(List::class.java, AdvantagesParser::class.java), emptySet(), "advantages")

  /**
   * 33 is the exact length of the three appended pieces, 21, 11 and 1 characters.
   */
  override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(").append("PacksParser").append(')') }

  override fun fromJson(reader: JsonReader): PacksParser {
    // Each local starts null, meaning not seen yet; required fields are checked against this only
    // after the whole object is read.
    var packId: Long? = null
    var identifier: String? = null
    var packName: String? = null
    var description: String? = null
    var image: String? = null
    var pageImage: String? = null
    var duration: String? = null
    var price: String? = null
    var packType: Int? = null
    var adult: Boolean? = null
    var channels: List<Channels>? = null
    var vodServices: List<VodService>? = null
    var archived: Boolean? = null
    var packFullDescription: String? = null
    var isPaid: Boolean? = null
    var promoButtonText: String? = null
    var promoPeriod: Int? = null
    var promoAvailable: Boolean? = null
    var promoPrice: String? = null
    var promoDescription: String? = null
    var advantages: List<AdvantagesParser>? = null
    var shortPromoText: String? = null
    var textUnderButton: String? = null
    var sort: Int? = null
    var targetAction: String? = null
    var targetActionTokenAdjust: String? = null
    // Throws if the next token does not open an object, so a JSON array or null in place of a pack
    // fails here.
    reader.beginObject()
    while (reader.hasNext()) {
      // If a name appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        // A JSON null for a required field throws at once with both its Kotlin and JSON names,
        // here packId and id.
        0 -> packId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packId", "id", reader)
        1 -> identifier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identifier", "identifier", reader)
        2 -> packName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packName", "name_ru", reader)
        3 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description_ru", reader)
        4 -> image = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image", "image", reader)
        5 -> pageImage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageImage", "page_image", reader)
        6 -> duration = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
        7 -> price = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price", reader)
        // type is read as an Int; a fractional number such as 1.5 makes the int adapter throw
        // rather than truncate.
        8 -> packType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packType", "type", reader)
        // adult and the other flags must be JSON booleans; 0 or 1 are not accepted.
        9 -> adult = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adult", "adult", reader)
        10 -> channels = listChannelsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channels", "channels", reader)
        11 -> vodServices = listVodServiceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vodServices", "vod_services", reader)
        12 -> archived = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("archived", "archived", reader)
        13 -> packFullDescription = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packFullDescription", "pack_desc", reader)
        14 -> isPaid = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPaid", "paid", reader)
        15 -> promoButtonText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("promoButtonText", "promo_btn_text", reader)
        16 -> promoPeriod = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("promoPeriod", "promo_period", reader)
        17 -> promoAvailable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("promoAvailable", "promo_available", reader)
        // No null check: an explicit null and an absent promo_price both end as null.
        18 -> promoPrice = nullableStringAdapter.fromJson(reader)
        19 -> promoDescription = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("promoDescription", "promo_description", reader)
        20 -> advantages = listAdvantagesParserAdapter.fromJson(reader) ?: throw Util.unexpectedNull("advantages", "advantages", reader)
        21 -> shortPromoText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shortPromoText", "short_promo_text", reader)
        22 -> textUnderButton = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("textUnderButton", "text_under_button", reader)
        23 -> sort = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sort", "sort", reader)
        24 -> targetAction = nullableStringAdapter.fromJson(reader)
        25 -> targetActionTokenAdjust = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped too, with any nesting, so the reader stands at the next name.
          reader.skipValue()
        }
      }
    }
    // Reached only when hasNext is false, so the object's end is the next token.
    reader.endObject()
    // Absent required fields throw here; a pack without sort, for example, fails with a
    // missing-property error naming sort. The three nullable fields are passed as they are.
    return PacksParser(
      packId = packId ?: throw Util.missingProperty("packId", "id", reader),
      identifier = identifier ?: throw Util.missingProperty("identifier", "identifier", reader),
      packName = packName ?: throw Util.missingProperty("packName", "name_ru", reader),
      description = description ?: throw Util.missingProperty("description", "description_ru", reader),
      image = image ?: throw Util.missingProperty("image", "image", reader),
      pageImage = pageImage ?: throw Util.missingProperty("pageImage", "page_image", reader),
      duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
      price = price ?: throw Util.missingProperty("price", "price", reader),
      packType = packType ?: throw Util.missingProperty("packType", "type", reader),
      adult = adult ?: throw Util.missingProperty("adult", "adult", reader),
      channels = channels ?: throw Util.missingProperty("channels", "channels", reader),
      vodServices = vodServices ?: throw Util.missingProperty("vodServices", "vod_services", reader),
      archived = archived ?: throw Util.missingProperty("archived", "archived", reader),
      packFullDescription = packFullDescription ?: throw Util.missingProperty("packFullDescription", "pack_desc", reader),
      isPaid = isPaid ?: throw Util.missingProperty("isPaid", "paid", reader),
      promoButtonText = promoButtonText ?: throw Util.missingProperty("promoButtonText", "promo_btn_text", reader),
      promoPeriod = promoPeriod ?: throw Util.missingProperty("promoPeriod", "promo_period", reader),
      promoAvailable = promoAvailable ?: throw Util.missingProperty("promoAvailable", "promo_available", reader),
      promoPrice = promoPrice,
      promoDescription = promoDescription ?: throw Util.missingProperty("promoDescription", "promo_description", reader),
      advantages = advantages ?: throw Util.missingProperty("advantages", "advantages", reader),
      shortPromoText = shortPromoText ?: throw Util.missingProperty("shortPromoText", "short_promo_text", reader),
      textUnderButton = textUnderButton ?: throw Util.missingProperty("textUnderButton", "text_under_button", reader),
      sort = sort ?: throw Util.missingProperty("sort", "sort", reader),
      targetAction = targetAction,
      targetActionTokenAdjust = targetActionTokenAdjust,
    )
  }

  override fun toJson(writer: JsonWriter, value_: PacksParser?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    // Values are written with the same adapters that read them, so output in this form reads back
    // through fromJson.
    longAdapter.toJson(writer, value_.packId)
    writer.name("identifier")
    stringAdapter.toJson(writer, value_.identifier)
    writer.name("name_ru")
    stringAdapter.toJson(writer, value_.packName)
    writer.name("description_ru")
    stringAdapter.toJson(writer, value_.description)
    writer.name("image")
    stringAdapter.toJson(writer, value_.image)
    writer.name("page_image")
    stringAdapter.toJson(writer, value_.pageImage)
    writer.name("duration")
    stringAdapter.toJson(writer, value_.duration)
    writer.name("price")
    stringAdapter.toJson(writer, value_.price)
    writer.name("type")
    intAdapter.toJson(writer, value_.packType)
    writer.name("adult")
    booleanAdapter.toJson(writer, value_.adult)
    writer.name("channels")
    listChannelsAdapter.toJson(writer, value_.channels)
    writer.name("vod_services")
    listVodServiceAdapter.toJson(writer, value_.vodServices)
    writer.name("archived")
    booleanAdapter.toJson(writer, value_.archived)
    writer.name("pack_desc")
    stringAdapter.toJson(writer, value_.packFullDescription)
    writer.name("paid")
    booleanAdapter.toJson(writer, value_.isPaid)
    writer.name("promo_btn_text")
    stringAdapter.toJson(writer, value_.promoButtonText)
    writer.name("promo_period")
    intAdapter.toJson(writer, value_.promoPeriod)
    writer.name("promo_available")
    booleanAdapter.toJson(writer, value_.promoAvailable)
    writer.name("promo_price")
    // With a writer that does not serialize nulls, a null promo price drops both the value and its
    // pending name; the same holds for the two target-action fields.
    nullableStringAdapter.toJson(writer, value_.promoPrice)
    writer.name("promo_description")
    stringAdapter.toJson(writer, value_.promoDescription)
    writer.name("advantages")
    listAdvantagesParserAdapter.toJson(writer, value_.advantages)
    writer.name("short_promo_text")
    stringAdapter.toJson(writer, value_.shortPromoText)
    writer.name("text_under_button")
    stringAdapter.toJson(writer, value_.textUnderButton)
    writer.name("sort")
    intAdapter.toJson(writer, value_.sort)
    writer.name("target_action")
    nullableStringAdapter.toJson(writer, value_.targetAction)
    writer.name("target_action_token_adjust")
    nullableStringAdapter.toJson(writer, value_.targetActionTokenAdjust)
    // Closes the object after all 26 fields, so every non-null field is named in the output.
    writer.endObject()
  }
}
