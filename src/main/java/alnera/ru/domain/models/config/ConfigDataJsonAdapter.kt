/*
 * Reads and writes ConfigData, the client settings object, as JSON with Moshi, mapping each
 * snake_case key to one property. fromJson walks the object once. It matches each name against the
 * options table by index and decodes the value with a delegate adapter for that type. For every
 * property that has a constructor default, it also clears that property's bit in one of two 32-bit
 * masks. After the object ends, the masks choose the path. If every defaulted key was seen,
 * ConfigData's constructor is called directly; otherwise the synthetic defaults constructor is
 * found by reflection, cached in constructorRef, and called with the masks so that still-set bits
 * take their defaults. toJson writes the same keys in the same order.
 */
package alnera.ru.domain.models.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * All delegate adapters are requested from moshi once, while this object is built. The Moshi
 * passed in must therefore already be able to adapt every nested settings type, such as
 * RegionsData, PackData, DocsData and TeleportData, or construction itself fails.
 */
public class ConfigDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ConfigData>() {
  /**
   * A key's position here is the index selectName returns, and it must match the branch number in
   * fromJson. For example, "lime_events_url" sits at 22 and is read into rumEventsUrl. Inserting
   * or moving a key shifts every later branch. Keys that are not listed come back as -1 and are
   * skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("hashsum", "regions", "ads_global", "ads_beat", "ads_beat_global", "rate_timeout", "vpaid", "share_text", "ads_channels_defaults", "ads_channels", "ads_midrolls_pattern", "ads_replace_param", "get_epg_category", "region", "interval_request_v", "cache_ttl_v", "chromecast_id", "yandex_sdk_url", "vpn_enabled", "date_activate_v", "date_activate_m", "date_activate_n", "lime_events_url", "current_time", "ads", "ads_midroll", "ads_banners", "midroll_channels", "payment", "packs", "tvis_enabled_channels", "ads_teletarget", "docs", "auto_pause", "teleport", "start_category_id", "start_popular_category", "max_quality_auto", "max_quality_saving_traffic", "criterion_rotation", "replace_values_monitoring")

  /**
   * Shared by hashsum, share_text and chromecast_id; a JSON null for any of them throws, because
   * each read treats a null result as an error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "hashSum")

  private val listRegionsDataAdapter: JsonAdapter<List<RegionsData>> = moshi.adapter(Types.newParameterizedType(List::class.java, RegionsData::class.java), emptySet(), "regions")

  private val adsGlobalDataAdapter: JsonAdapter<AdsGlobalData> = moshi.adapter(AdsGlobalData::class.java, emptySet(), "adsGlobal")

  private val listAdsBeatDataAdapter: JsonAdapter<List<AdsBeatData>> = moshi.adapter(Types.newParameterizedType(List::class.java, AdsBeatData::class.java), emptySet(), "adsBeats")

  private val adsBeatGlobalDataAdapter: JsonAdapter<AdsBeatGlobalData> = moshi.adapter(AdsBeatGlobalData::class.java, emptySet(), "adsBeatGlobal")

  /**
   * Shared by rate_timeout, interval_request_v, cache_ttl_v and the three date_activate keys; all
   * of them unbox into Long, and a JSON null throws.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "rateTimeout")

  private val vpaidDataAdapter: JsonAdapter<VpaidData> = moshi.adapter(VpaidData::class.java, emptySet(), "vpaid")

  private val adsChannelsDefaultsDataAdapter: JsonAdapter<AdsChannelsDefaultsData> = moshi.adapter(AdsChannelsDefaultsData::class.java, emptySet(), "adsChannelsDefaults")

  private val mapStringAdsChannelDataAdapter: JsonAdapter<Map<String, AdsChannelData>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, AdsChannelData::class.java), emptySet(), "adsChannels")

  private val mapStringAdsMidrollPatternDataAdapter: JsonAdapter<Map<String, AdsMidrollPatternData>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, AdsMidrollPatternData::class.java), emptySet(), "adsMidrollsPattern")

  /**
   * Reads ads_replace_param as one value: an outer string key mapping to an inner string-to-string
   * map.
   */
  private val mapStringMapStringStringAdapter: JsonAdapter<Map<String, Map<String, String>>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)), emptySet(), "adsParamsForReplace")

  /**
   * The element type is boxed Long because list elements cannot be primitives.
   */
  private val listLongAdapter: JsonAdapter<List<Long>> = moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType), emptySet(), "getEpgCategory")

  private val regionDataAdapter: JsonAdapter<RegionData> = moshi.adapter(RegionData::class.java, emptySet(), "region")

  /**
   * Shared by yandex_sdk_url, lime_events_url and replace_values_monitoring; for these three a
   * JSON null is kept as null instead of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "yandexSdkUrl")

  /**
   * Shared by vpn_enabled and start_popular_category.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "vpnEnabled")

  /**
   * current_time may be JSON null, and no error is raised for it.
   */
  private val nullableCurrentTimeDataAdapter: JsonAdapter<CurrentTimeData?> = moshi.adapter(CurrentTimeData::class.java, emptySet(), "currentTime")

  /**
   * One adapter serves ads, ads_midroll and ads_banners; the key that was read, not anything in
   * the elements, decides which list is filled.
   */
  private val listAdsDataAdapter: JsonAdapter<List<AdsData>> = moshi.adapter(Types.newParameterizedType(List::class.java, AdsData::class.java), emptySet(), "ads")

  private val listStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "midrollChannels")

  private val paymentDataAdapter: JsonAdapter<PaymentData> = moshi.adapter(PaymentData::class.java, emptySet(), "payment")

  private val listPackDataAdapter: JsonAdapter<List<PackData>> = moshi.adapter(Types.newParameterizedType(List::class.java, PackData::class.java), emptySet(), "packs")

  /**
   * tvis_enabled_channels accepts null. criterion_rotation, read with listIntAdapter below, has
   * the same element type but throws on null.
   */
  private val nullableListIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "tvisEnabledChannels")

  private val listAdsTeletargetDataAdapter: JsonAdapter<List<AdsTeletargetData>> = moshi.adapter(Types.newParameterizedType(List::class.java, AdsTeletargetData::class.java), emptySet(), "adsTeletarget")

  private val docsDataAdapter: JsonAdapter<DocsData> = moshi.adapter(DocsData::class.java, emptySet(), "docsData")

  private val autoPauseAdapter: JsonAdapter<AutoPause> = moshi.adapter(AutoPause::class.java, emptySet(), "autoPause")

  private val teleportDataAdapter: JsonAdapter<TeleportData> = moshi.adapter(TeleportData::class.java, emptySet(), "teleportState")

  /**
   * Boxed so that start_category_id can hold JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "startCategoryId")

  /**
   * Shared by max_quality_auto and max_quality_saving_traffic.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "maxQualityAuto")

  private val listIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "criterionRotations")

  @Volatile
  private var constructorRef: Constructor<ConfigData>? = null

  override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(").append("ConfigData").append(')') }

  /**
   * Fails with Moshi's Util errors in two cases. unexpectedNull is raised when a key is present
   * with JSON null for a property that cannot be null. missingProperty is raised when a required
   * key that has no default never appears.
   */
  override fun fromJson(reader: JsonReader): ConfigData {
    // Each local starts as null or a zero value. For defaulted properties this placeholder reaches
    // the synthetic constructor only while its bit is still set, and there the default replaces
    // it.
    var hashSum: String? = null
    var regions: List<RegionsData>? = null
    var adsGlobal: AdsGlobalData? = null
    var adsBeats: List<AdsBeatData>? = null
    var adsBeatGlobal: AdsBeatGlobalData? = null
    var rateTimeout: Long? = null
    var vpaid: VpaidData? = null
    var shareText: String? = null
    var adsChannelsDefaults: AdsChannelsDefaultsData? = null
    var adsChannels: Map<String, AdsChannelData>? = null
    var adsMidrollsPattern: Map<String, AdsMidrollPatternData>? = null
    var adsParamsForReplace: Map<String, Map<String, String>>? = null
    var getEpgCategory: List<Long>? = null
    var region: RegionData? = null
    var valvoroRequestInterval: Long = 0L
    var valvoroCacheTime: Long = 0L
    var chromecastId: String? = null
    var yandexSdkUrl: String? = null
    var vpnEnabled: Boolean = false
    // userMinutes has no JSON key. Nothing assigns it and its bit 19 is never cleared, so both
    // paths leave it at ConfigData's own default.
    var userMinutes: Int = 0
    var dateActivateV: Long = 0L
    var dateActivateM: Long = 0L
    var dateActivateN: Long = 0L
    var rumEventsUrl: String? = null
    var currentTime: CurrentTimeData? = null
    var ads: List<AdsData>? = null
    var adsMidroll: List<AdsData>? = null
    var adsBanners: List<AdsData>? = null
    var midrollChannels: List<String>? = null
    var payment: PaymentData? = null
    var packs: List<PackData>? = null
    var tvisEnabledChannels: List<Int>? = null
    var adsTeletarget: List<AdsTeletargetData>? = null
    var docsData: DocsData? = null
    var autoPause: AutoPause? = null
    var teleportState: TeleportData? = null
    var startCategoryId: Int? = null
    var startPopularCategory: Boolean = false
    var maxQualityAuto: Int = 0
    var maxQualitySavingTraffic: Int = 0
    var criterionRotations: List<Int>? = null
    var replaceMonitoringPackageName: String? = null
    // mask0 covers constructor parameters 0 to 31 and mask1 covers 32 to 41, one bit per parameter
    // in declaration order. Starting at -1 marks them all as not provided. Only parameters that
    // have defaults ever get their bit cleared.
    var mask0 = -1
    var mask1 = -1
    // The value must be a JSON object; the reader fails on any other token.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Required: with no default, no mask bit is touched here, and if the key never appears the
        // missingProperty check after the loop throws.
        0 -> hashSum = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hashSum", "hashsum", reader)
        1 -> regions = listRegionsDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("regions", "regions", reader)
        2 -> adsGlobal = adsGlobalDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsGlobal", "ads_global", reader)
        3 -> adsBeats = listAdsBeatDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsBeats", "ads_beat", reader)
        4 -> adsBeatGlobal = adsBeatGlobalDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsBeatGlobal", "ads_beat_global", reader)
        // Unlike the other Long keys below, rate_timeout has no default and clears no bit.
        5 -> rateTimeout = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rateTimeout", "rate_timeout", reader)
        6 -> vpaid = vpaidDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vpaid", "vpaid", reader)
        7 -> shareText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shareText", "share_text", reader)
        8 -> adsChannelsDefaults = adsChannelsDefaultsDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsChannelsDefaults", "ads_channels_defaults", reader)
        9 -> adsChannels = mapStringAdsChannelDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsChannels", "ads_channels", reader)
        10 -> adsMidrollsPattern = mapStringAdsMidrollPatternDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsMidrollsPattern", "ads_midrolls_pattern", reader)
        11 -> {
          adsParamsForReplace = mapStringMapStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsParamsForReplace", "ads_replace_param", reader)
          // Parameter 11 is adsParamsForReplace. 0xfffff7ff is all ones except bit 11 (0x800), so
          // the and clears only that bit and keeps the others.
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> getEpgCategory = listLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("getEpgCategory", "get_epg_category", reader)
        13 -> region = regionDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region", "region", reader)
        14 -> {
          valvoroRequestInterval = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valvoroRequestInterval", "interval_request_v", reader)
          // Parameter 14 gives 0xffffbfff, all ones except 0x4000.
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          valvoroCacheTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valvoroCacheTime", "cache_ttl_v", reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          chromecastId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chromecastId", "chromecast_id", reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        // yandex_sdk_url is nullable and has no default. It clears no bit and stays null when
        // absent, which is why bit 17 stays set in the direct-call check.
        17 -> yandexSdkUrl = nullableStringAdapter.fromJson(reader)
        18 -> {
          vpnEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vpnEnabled", "vpn_enabled", reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          dateActivateV = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateActivateV", "date_activate_v", reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        20 -> {
          dateActivateM = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateActivateM", "date_activate_m", reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        21 -> {
          dateActivateN = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateActivateN", "date_activate_n", reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        22 -> {
          // The bit is cleared even when the value was JSON null, so an explicit null overrides
          // the constructor default; only an absent key keeps the default. The same holds for
          // current_time, tvis_enabled_channels, start_category_id and replace_values_monitoring.
          rumEventsUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        23 -> {
          // Parameter 24 gives 0xfeffffff.
          currentTime = nullableCurrentTimeDataAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        24 -> {
          ads = listAdsDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ads", "ads", reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        25 -> {
          adsMidroll = listAdsDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsMidroll", "ads_midroll", reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        26 -> {
          adsBanners = listAdsDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsBanners", "ads_banners", reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        27 -> {
          midrollChannels = listStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("midrollChannels", "midroll_channels", reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        28 -> {
          payment = paymentDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payment", "payment", reader)
          mask0 = mask0 and 0xdfffffff.toInt()
        }
        29 -> {
          packs = listPackDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packs", "packs", reader)
          mask0 = mask0 and 0xbfffffff.toInt()
        }
        30 -> {
          // tvisEnabledChannels is parameter 31, the last bit of mask0; 0x7fffffff clears the sign
          // bit.
          tvisEnabledChannels = nullableListIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x7fffffff.toInt()
        }
        31 -> {
          adsTeletarget = listAdsTeletargetDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsTeletarget", "ads_teletarget", reader)
          // adsTeletarget is parameter 32 and the first to use mask1: 32 minus 32 gives bit 0, so
          // 0xfffffffe.
          mask1 = mask1 and 0xfffffffe.toInt()
        }
        32 -> {
          docsData = docsDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("docsData", "docs", reader)
          mask1 = mask1 and 0xfffffffd.toInt()
        }
        33 -> {
          autoPause = autoPauseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("autoPause", "auto_pause", reader)
          mask1 = mask1 and 0xfffffffb.toInt()
        }
        34 -> {
          teleportState = teleportDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("teleportState", "teleport", reader)
          mask1 = mask1 and 0xfffffff7.toInt()
        }
        35 -> {
          // A JSON null sets startCategoryId to null and still clears bit 4, so the constructor
          // default is not used.
          startCategoryId = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffffef.toInt()
        }
        36 -> {
          startPopularCategory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startPopularCategory", "start_popular_category", reader)
          mask1 = mask1 and 0xffffffdf.toInt()
        }
        37 -> {
          maxQualityAuto = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxQualityAuto", "max_quality_auto", reader)
          mask1 = mask1 and 0xffffffbf.toInt()
        }
        38 -> {
          maxQualitySavingTraffic = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxQualitySavingTraffic", "max_quality_saving_traffic", reader)
          mask1 = mask1 and 0xffffff7f.toInt()
        }
        39 -> {
          criterionRotations = listIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("criterionRotations", "criterion_rotation", reader)
          mask1 = mask1 and 0xfffffeff.toInt()
        }
        40 -> {
          replaceMonitoringPackageName = nullableStringAdapter.fromJson(reader)
          // replaceMonitoringPackageName is parameter 41, bit 9 of mask1, and the last parameter
          // with a mask bit.
          mask1 = mask1 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace; the reader fails if the object is not properly closed.
    reader.endObject()
    // 0x000a37ff leaves exactly bits 0 to 10, 12 and 13 set (the required parameters), plus 17
    // (yandexSdkUrl) and 19 (userMinutes); every other mask0 bit must have been cleared.
    // 0xfffffc00 means mask1 bits 0 to 9, its ten parameters, were all cleared, while bits 10 to
    // 31 match no parameter and stay set. If one defaulted key is absent, for example auto_pause,
    // its bit stays set and the read takes the reflective path.
    if (mask0 == 0x000a37ff.toInt() && mask1 == 0xfffffc00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ConfigData(
        hashSum = hashSum ?: throw Util.missingProperty("hashSum", "hashsum", reader),
        regions = regions ?: throw Util.missingProperty("regions", "regions", reader),
        adsGlobal = adsGlobal ?: throw Util.missingProperty("adsGlobal", "ads_global", reader),
        adsBeats = adsBeats ?: throw Util.missingProperty("adsBeats", "ads_beat", reader),
        adsBeatGlobal = adsBeatGlobal ?: throw Util.missingProperty("adsBeatGlobal", "ads_beat_global", reader),
        rateTimeout = rateTimeout ?: throw Util.missingProperty("rateTimeout", "rate_timeout", reader),
        vpaid = vpaid ?: throw Util.missingProperty("vpaid", "vpaid", reader),
        shareText = shareText ?: throw Util.missingProperty("shareText", "share_text", reader),
        adsChannelsDefaults = adsChannelsDefaults ?: throw Util.missingProperty("adsChannelsDefaults", "ads_channels_defaults", reader),
        adsChannels = adsChannels ?: throw Util.missingProperty("adsChannels", "ads_channels", reader),
        adsMidrollsPattern = adsMidrollsPattern ?: throw Util.missingProperty("adsMidrollsPattern", "ads_midrolls_pattern", reader),
        adsParamsForReplace = adsParamsForReplace as Map<String, Map<String, String>>,
        getEpgCategory = getEpgCategory ?: throw Util.missingProperty("getEpgCategory", "get_epg_category", reader),
        region = region ?: throw Util.missingProperty("region", "region", reader),
        valvoroRequestInterval = valvoroRequestInterval,
        valvoroCacheTime = valvoroCacheTime,
        chromecastId = chromecastId as String,
        yandexSdkUrl = yandexSdkUrl,
        vpnEnabled = vpnEnabled,
        dateActivateV = dateActivateV,
        dateActivateM = dateActivateM,
        dateActivateN = dateActivateN,
        rumEventsUrl = rumEventsUrl,
        currentTime = currentTime,
        ads = ads as List<AdsData>,
        adsMidroll = adsMidroll as List<AdsData>,
        adsBanners = adsBanners as List<AdsData>,
        midrollChannels = midrollChannels as List<String>,
        payment = payment as PaymentData,
        packs = packs as List<PackData>,
        tvisEnabledChannels = tvisEnabledChannels,
        adsTeletarget = adsTeletarget as List<AdsTeletargetData>,
        docsData = docsData as DocsData,
        autoPause = autoPause as AutoPause,
        teleportState = teleportState as TeleportData,
        startCategoryId = startCategoryId,
        startPopularCategory = startPopularCategory,
        maxQualityAuto = maxQualityAuto,
        maxQualitySavingTraffic = maxQualitySavingTraffic,
        criterionRotations = criterionRotations as List<Int>,
        replaceMonitoringPackageName = replaceMonitoringPackageName,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<ConfigData> = this.constructorRef ?: ConfigData::class.java.getDeclaredConstructor(
        String::class.java,
        List::class.java,
        AdsGlobalData::class.java,
        List::class.java,
        AdsBeatGlobalData::class.java,
        Long::class.javaPrimitiveType,
        VpaidData::class.java,
        String::class.java,
        AdsChannelsDefaultsData::class.java,
        Map::class.java,
        Map::class.java,
        Map::class.java,
        List::class.java,
        RegionData::class.java,
        Long::class.javaPrimitiveType,
        Long::class.javaPrimitiveType,
        String::class.java,
        String::class.java,
        Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Long::class.javaPrimitiveType,
        Long::class.javaPrimitiveType,
        Long::class.javaPrimitiveType,
        String::class.java,
        CurrentTimeData::class.java,
        List::class.java,
        List::class.java,
        List::class.java,
        List::class.java,
        PaymentData::class.java,
        List::class.java,
        List::class.java,
        List::class.java,
        DocsData::class.java,
        AutoPause::class.java,
        TeleportData::class.java,
        Int::class.javaObjectType,
        Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        List::class.java,
        String::class.java,
        Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER,
      ).also { this.constructorRef = it }
      // Arguments follow the 42 parameters in declaration order, then mask0 and mask1, then the
      // marker slot. Where a bit is still set, the placeholder passed in (null, 0 or false) is
      // replaced by the default. Required properties are still checked here, so a missing hashsum
      // throws on either path.
      return localConstructor.newInstance(
        hashSum ?: throw Util.missingProperty("hashSum", "hashsum", reader),
        regions ?: throw Util.missingProperty("regions", "regions", reader),
        adsGlobal ?: throw Util.missingProperty("adsGlobal", "ads_global", reader),
        adsBeats ?: throw Util.missingProperty("adsBeats", "ads_beat", reader),
        adsBeatGlobal ?: throw Util.missingProperty("adsBeatGlobal", "ads_beat_global", reader),
        rateTimeout ?: throw Util.missingProperty("rateTimeout", "rate_timeout", reader),
        vpaid ?: throw Util.missingProperty("vpaid", "vpaid", reader),
        shareText ?: throw Util.missingProperty("shareText", "share_text", reader),
        adsChannelsDefaults ?: throw Util.missingProperty("adsChannelsDefaults", "ads_channels_defaults", reader),
        adsChannels ?: throw Util.missingProperty("adsChannels", "ads_channels", reader),
        adsMidrollsPattern ?: throw Util.missingProperty("adsMidrollsPattern", "ads_midrolls_pattern", reader),
        adsParamsForReplace,
        getEpgCategory ?: throw Util.missingProperty("getEpgCategory", "get_epg_category", reader),
        region ?: throw Util.missingProperty("region", "region", reader),
        valvoroRequestInterval,
        valvoroCacheTime,
        chromecastId,
        yandexSdkUrl,
        vpnEnabled,
        userMinutes,
        dateActivateV,
        dateActivateM,
        dateActivateN,
        rumEventsUrl,
        currentTime,
        ads,
        adsMidroll,
        adsBanners,
        midrollChannels,
        payment,
        packs,
        tvisEnabledChannels,
        adsTeletarget,
        docsData,
        autoPause,
        teleportState,
        startCategoryId,
        startPopularCategory,
        maxQualityAuto,
        maxQualitySavingTraffic,
        criterionRotations,
        replaceMonitoringPackageName,
        mask0,
        mask1,
        /* DefaultConstructorMarker */ null,
      )
    }
  }

  /**
   * Writes every key in the options order, whatever its value. A null nullable property is written
   * as JSON null, and the writer keeps or drops it according to its serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ConfigData?) {
    // A null ConfigData fails here; a caller that may hold null needs nullSafe() on this adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hashsum")
    stringAdapter.toJson(writer, value_.hashSum)
    writer.name("regions")
    listRegionsDataAdapter.toJson(writer, value_.regions)
    writer.name("ads_global")
    adsGlobalDataAdapter.toJson(writer, value_.adsGlobal)
    writer.name("ads_beat")
    listAdsBeatDataAdapter.toJson(writer, value_.adsBeats)
    writer.name("ads_beat_global")
    adsBeatGlobalDataAdapter.toJson(writer, value_.adsBeatGlobal)
    writer.name("rate_timeout")
    longAdapter.toJson(writer, value_.rateTimeout)
    writer.name("vpaid")
    vpaidDataAdapter.toJson(writer, value_.vpaid)
    writer.name("share_text")
    stringAdapter.toJson(writer, value_.shareText)
    writer.name("ads_channels_defaults")
    adsChannelsDefaultsDataAdapter.toJson(writer, value_.adsChannelsDefaults)
    writer.name("ads_channels")
    mapStringAdsChannelDataAdapter.toJson(writer, value_.adsChannels)
    writer.name("ads_midrolls_pattern")
    mapStringAdsMidrollPatternDataAdapter.toJson(writer, value_.adsMidrollsPattern)
    writer.name("ads_replace_param")
    mapStringMapStringStringAdapter.toJson(writer, value_.adsParamsForReplace)
    writer.name("get_epg_category")
    listLongAdapter.toJson(writer, value_.getEpgCategory)
    writer.name("region")
    regionDataAdapter.toJson(writer, value_.region)
    writer.name("interval_request_v")
    // Defaulted values are written like any others, so a written object always carries these keys
    // and reads back on the direct path, unless a writer setting drops a null.
    longAdapter.toJson(writer, value_.valvoroRequestInterval)
    writer.name("cache_ttl_v")
    longAdapter.toJson(writer, value_.valvoroCacheTime)
    writer.name("chromecast_id")
    stringAdapter.toJson(writer, value_.chromecastId)
    writer.name("yandex_sdk_url")
    nullableStringAdapter.toJson(writer, value_.yandexSdkUrl)
    writer.name("vpn_enabled")
    booleanAdapter.toJson(writer, value_.vpnEnabled)
    writer.name("date_activate_v")
    longAdapter.toJson(writer, value_.dateActivateV)
    writer.name("date_activate_m")
    longAdapter.toJson(writer, value_.dateActivateM)
    writer.name("date_activate_n")
    longAdapter.toJson(writer, value_.dateActivateN)
    // rumEventsUrl goes back under "lime_events_url", the key it is read from, so read and write
    // stay symmetric for this property.
    writer.name("lime_events_url")
    nullableStringAdapter.toJson(writer, value_.rumEventsUrl)
    writer.name("current_time")
    nullableCurrentTimeDataAdapter.toJson(writer, value_.currentTime)
    writer.name("ads")
    listAdsDataAdapter.toJson(writer, value_.ads)
    writer.name("ads_midroll")
    listAdsDataAdapter.toJson(writer, value_.adsMidroll)
    writer.name("ads_banners")
    listAdsDataAdapter.toJson(writer, value_.adsBanners)
    writer.name("midroll_channels")
    listStringAdapter.toJson(writer, value_.midrollChannels)
    writer.name("payment")
    paymentDataAdapter.toJson(writer, value_.payment)
    writer.name("packs")
    listPackDataAdapter.toJson(writer, value_.packs)
    writer.name("tvis_enabled_channels")
    nullableListIntAdapter.toJson(writer, value_.tvisEnabledChannels)
    writer.name("ads_teletarget")
    listAdsTeletargetDataAdapter.toJson(writer, value_.adsTeletarget)
    writer.name("docs")
    docsDataAdapter.toJson(writer, value_.docsData)
    writer.name("auto_pause")
    autoPauseAdapter.toJson(writer, value_.autoPause)
    writer.name("teleport")
    teleportDataAdapter.toJson(writer, value_.teleportState)
    writer.name("start_category_id")
    // A null startCategoryId is written as JSON null, and reading it back gives null again rather
    // than the default.
    nullableIntAdapter.toJson(writer, value_.startCategoryId)
    writer.name("start_popular_category")
    booleanAdapter.toJson(writer, value_.startPopularCategory)
    writer.name("max_quality_auto")
    intAdapter.toJson(writer, value_.maxQualityAuto)
    writer.name("max_quality_saving_traffic")
    intAdapter.toJson(writer, value_.maxQualitySavingTraffic)
    writer.name("criterion_rotation")
    listIntAdapter.toJson(writer, value_.criterionRotations)
    writer.name("replace_values_monitoring")
    nullableStringAdapter.toJson(writer, value_.replaceMonitoringPackageName)
    // The object closes with no key for userMinutes, so writing a ConfigData and reading it back
    // gives ConfigData's default for userMinutes, not the value it held.
    writer.endObject()
  }
}
