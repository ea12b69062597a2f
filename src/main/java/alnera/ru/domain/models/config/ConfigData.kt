/*
 * Holds the app's remote configuration as one object parsed by Moshi, with each JSON key mapped
 * onto a constructor parameter. Nested objects go to their own data classes, and string-keyed maps
 * hold per-channel and per-pattern settings. Parameters without a default must be present in the
 * JSON for the generated adapter to build the object, while defaulted ones take the values shown
 * here when their key is missing. Fields declared var can be changed after parsing.
 */
package alnera.ru.domain.models.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Deprecated("Разделить на Entity/Parser")
data class ConfigData @JvmOverloads constructor(
    @Json(name = "hashsum")
    val hashSum: String,

    @Json(name = "regions")
    val regions: List<RegionsData>,

    @Json(name = "ads_global")
    val adsGlobal: AdsGlobalData,

    @Json(name = "ads_beat")
    val adsBeats: List<AdsBeatData>,

    @Json(name = "ads_beat_global")
    val adsBeatGlobal: AdsBeatGlobalData,

    @Json(name = "rate_timeout")
    val rateTimeout: Long,

    @Json(name = "vpaid")
    val vpaid: VpaidData,

    @Json(name = "share_text")
    val shareText: String,

    @Json(name = "ads_channels_defaults")
    val adsChannelsDefaults: AdsChannelsDefaultsData,

    @Json(name = "ads_channels")
    val adsChannels: Map<String, AdsChannelData>,

    @Json(name = "ads_midrolls_pattern")
    val adsMidrollsPattern: Map<String, AdsMidrollPatternData>,

    @Json(name = "ads_replace_param")
    var adsParamsForReplace: Map<String, Map<String, String>> = mapOf(),

    @Json(name = "get_epg_category")
    val getEpgCategory: List<Long>,

    @Json(name = "region")
    val region: RegionData,

    @Json(name = "interval_request_v")
    var valvoroRequestInterval: Long = 10,

    @Json(name = "cache_ttl_v")
    var valvoroCacheTime: Long = 10,

    @Json(name = "chromecast_id")
    var chromecastId: String = "YOUR_CHROMECAST_APP_ID",

    @Json(name = "yandex_sdk_url")
    var yandexSdkUrl: String?,

    @Json(name = "vpn_enabled")
    var vpnEnabled: Boolean = false,

    @Json(ignore = true)
    var userMinutes: Int = 0,

    @Json(name = "date_activate_v")
    var dateActivateV: Long = 0,

    @Json(name = "date_activate_m")
    var dateActivateM: Long = 0,

    @Json(name = "date_activate_n")
    var dateActivateN: Long = 0,

    @Json(name = "lime_events_url")
    var rumEventsUrl: String? = null,

    @Json(name = "current_time")
    var currentTime: CurrentTimeData? = null,

    @Json(name = "ads")
    var ads: List<AdsData> = listOf(),

    @Json(name = "ads_midroll")
    var adsMidroll: List<AdsData> = listOf(),

    @Json(name = "ads_banners")
    var adsBanners: List<AdsData> = listOf(),

    @Json(name = "midroll_channels")
    val midrollChannels: List<String> = listOf(),

    @Json(name = "payment")
    var payment: PaymentData = PaymentData(),

    @Json(name = "packs")
    var packs: List<PackData> = listOf(),

    @Json(name = "tvis_enabled_channels")
    var tvisEnabledChannels: List<Int>? = listOf(),

    @Json(name = "ads_teletarget")
    val adsTeletarget: List<AdsTeletargetData> = listOf(),

    @Json(name = "docs")
    val docsData: DocsData = DocsData(),

    @Json(name = "auto_pause")
    val autoPause: AutoPause = AutoPause(),

    @Json(name = "teleport")
    val teleportState: TeleportData = TeleportData(),

    @Json(name = "start_category_id")
    var startCategoryId: Int? = null,

    @Json(name = "start_popular_category")
    var startPopularCategory: Boolean = false,

    @Json(name = "max_quality_auto")
    val maxQualityAuto: Int = 0,

    @Json(name = "max_quality_saving_traffic")
    val maxQualitySavingTraffic: Int = 0,

    @Json(name = "criterion_rotation")
    var criterionRotations: List<Int> = listOf(),

    @Json(name = "replace_values_monitoring")
    var replaceMonitoringPackageName: String? = null
)
