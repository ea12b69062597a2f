/*
 * Converts parsed ads configuration into storage entities, and stored entities into the runtime
 * patterns and blocks the player uses. The parser-to-entity functions mostly copy fields, flatten
 * one-to-many lists such as target channels, replacement channels and teletarget time zones into
 * one row per pair, and turn second-based values into milliseconds. The entity-to-pattern
 * functions decode numeric ad sequence codes into AdsPatterns, prefer per-channel preroll settings
 * over the defaults, and normalize SDK type strings by TV mode, dropping blocks whose type becomes
 * "unknown_type". The Valvoro and socio-demographic mappers build blocks and maps from request
 * responses, renaming demographic keys through a supplied key map.
 */
package ru.alnera.ads.api.data.models.mappers

import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import ru.alnera.ads.api.data.models.SocDem
import ru.alnera.ads.api.data.models.entities.AdsBannersEntity
import ru.alnera.ads.api.data.models.entities.AdsBeatEntity
import ru.alnera.ads.api.data.models.entities.AdsBeatGlobalEntity
import ru.alnera.ads.api.data.models.entities.AdsBodyPrimitivesEntity
import ru.alnera.ads.api.data.models.entities.AdsChannelsDefaultsEntity
import ru.alnera.ads.api.data.models.entities.AdsChannelsEntity
import ru.alnera.ads.api.data.models.entities.AdsFastMidrollTimeoutsEntity
import ru.alnera.ads.api.data.models.entities.AdsGlobalEntity
import ru.alnera.ads.api.data.models.entities.AdsMidrollChannelsEntity
import ru.alnera.ads.api.data.models.entities.AdsMidrollsPatternEntity
import ru.alnera.ads.api.data.models.entities.AdsReplaceParamEntity
import ru.alnera.ads.api.data.models.entities.AdsVpaidEntity
import ru.alnera.ads.api.data.models.entities.ads.AdsEntity
import ru.alnera.ads.api.data.models.entities.ads.AdsReplacementChannelsEntity
import ru.alnera.ads.api.data.models.entities.ads.AdsTargetEntity
import ru.alnera.ads.api.data.models.entities.socDem.SocDemEntity
import ru.alnera.ads.api.data.models.entities.socDem.SocioDemographicsEntity
import ru.alnera.ads.api.data.models.entities.teletarget.AdsTeletargetEntity
import ru.alnera.ads.api.data.models.entities.teletarget.TeletargetTz
import ru.alnera.ads.api.data.models.parsers.ads.AdsBannersParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsBeatGlobalParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsBeatParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsChannelsDefaultsParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsChannelsParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsGlobalParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsMidrollsPatternParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsReplaceParamParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsResponseParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsTeletargetParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsVpaidParsers
import ru.alnera.ads.api.data.models.parsers.socDem.SocDemBodyParser
import ru.alnera.ads.api.data.models.parsers.valvoro.DataForSocDemParser
import ru.alnera.ads.api.data.models.parsers.valvoro.TvisParser
import ru.alnera.ads.api.data.models.parsers.valvoro.ValvoroAdsParser
import ru.alnera.ads.enums.AdsPatterns
import ru.alnera.ads.enums.LgType
import ru.alnera.ads.models.adsdata.AdOwner
import ru.alnera.ads.models.adsdata.AdsSlotType
import ru.alnera.ads.models.adsdata.BannerBlock
import ru.alnera.ads.models.adsdata.FullScreenBlock
import ru.alnera.ads.models.patterns.AdsChannelPattern
import ru.alnera.ads.models.patterns.slotsPatterns.ExitRollDataPattern
import ru.alnera.ads.models.patterns.slotsPatterns.MidRollDataPattern
import ru.alnera.ads.models.patterns.slotsPatterns.PostRollDataPattern
import ru.alnera.ads.models.patterns.slotsPatterns.PreRollDataPattern
import ru.alnera.ads.models.tvisData.TvisBlock
import ru.alnera.ads.utils.AdsTuning

/* Ads Parsers TO Ads Entities */
internal fun AdsParser.toAdsEntity(slotType: String): AdsEntity {

    // Fields are copied one to one, except slotType, which the parser does not carry. The caller
    // supplies it so that default and midroll ads can share one table and still be told apart.
    return AdsEntity(
        id = this.id,
        url = this.url,
        federal = this.federal,
        regional = this.regional,
        isOnl = this.isOnl,
        isArh = this.isArh,
        typeSdk = this.typeSdk,
        typeIdentity = this.typeIdentity,
        typeBlock = this.typeBlock,
        typeDevice = this.typeDevice,
        orientation = this.orientation,
        code = this.code,
        enableCache = this.enableCache,
        window = this.window,
        sort = this.sort,
        isLimeType = this.isLimeType,
        packId = this.packId,
        buttonText = this.buttonText,
        isSendToMonitoring = this.isSendToMonitoring,
        volumeLevel = this.volumeLevel,
        slotType = slotType,
        adsBlockLgType = this.adsBlockLgType,
        startTime = this.startTime,
        endTime = this.endTime
    )
}

/**
 * Every ad in the list gets the same slotType, so a caller maps default and midroll lists in
 * separate calls.
 */
internal fun List<AdsParser>.toAdsEntity(slotType: String): List<AdsEntity> {
    return this.map { it.toAdsEntity(slotType) }
}

/**
 * Default ads come first, then midroll ads. Both keep their order, and duplicates are not removed.
 */
internal fun toAllAdsEntity(
    listAdsDefault: List<AdsEntity>,
    listAdsMidroll: List<AdsEntity>
): List<AdsEntity> {
    return listAdsDefault + listAdsMidroll
}

/* End Ads Mappers */


/* AdsTarget Mappers */
internal fun List<AdsParser>.toAdsTargetEntity(): List<AdsTargetEntity> {
    // Produces one row per pair of ad and target channel. For example, an ad with id 7 and
    // channels [1, 2] gives (7, 1) and (7, 2). An ad with no channels adds no rows.
    return this.flatMap { adsBlockBody -> adsBlockBody.channels.map { channelId -> AdsTargetEntity(adsBlockBody.id.toInt(), channelId) } }
}

internal fun toAllAdsTargetEntity(
    listAdsDefault: List<AdsParser>,
    listAdsMidroll: List<AdsParser>
): List<AdsTargetEntity> {
    // Rows from default ads come before rows from midroll ads. Both lists use the same flattening.
    return listAdsDefault.toAdsTargetEntity() + listAdsMidroll.toAdsTargetEntity()
}


/* AdsReplacementChannels Mappers */
internal fun List<AdsParser>.toAdsReplacementChannelsEntity(): List<AdsReplacementChannelsEntity> {
    // Produces one row per replacement channel, keyed by the ad id as it stands, without the toInt
    // conversion used for target rows. An ad with an empty replacementChannelId list adds no rows.
    return this.flatMap { adsBlockBody ->
        adsBlockBody.replacementChannelId.map { channelId ->
            AdsReplacementChannelsEntity(
                adsId = adsBlockBody.id,
                channelId = channelId
            )
        }
    }
}

internal fun toAllAdsReplacementChannelsEntity(
    listAdsDefault: List<AdsParser>,
    listAdsMidroll: List<AdsParser>
): List<AdsReplacementChannelsEntity> {
    // Rows from default ads come before rows from midroll ads.
    return listAdsDefault.toAdsReplacementChannelsEntity() + listAdsMidroll.toAdsReplacementChannelsEntity()
}

/* Mappers AdsGlobal */
internal fun AdsGlobalParser.toAdsGlobalEntity() = AdsGlobalEntity(
    this.preroll.epgTimer.toInt(),
    this.preroll.prerollCounterTimer.toInt()
)

/* Mappers AdsBanners */
internal fun AdsBannersParser.toAdsBannersEntity(): AdsBannersEntity {
    // Plain field copy. Banners have width percentages and no slot type, sound level or time
    // window.
    return AdsBannersEntity(
        id = this.id,
        url = this.url,
        isOnl = this.isOnl,
        isArh = this.isArh,
        typeSdk = this.typeSdk,
        typeIdentity = this.typeIdentity,
        typeBlock = this.typeBlock,
        typeDevice = this.typeDevice,
        orientation = this.orientation,
        widthPercent = this.widthPercent,
        maxWidthPercent = this.maxWidthPercent,
        code = this.code,
        enableCache = this.enableCache,
        window = this.window,
        sort = this.sort
    )
}

/* Mappers AdsBeat */
internal fun AdsBeatParser.toAdsBeatEntity(): AdsBeatEntity {
    // The parser's id is stored as channelId, so each beat entity is keyed by the channel it
    // belongs to.
    return AdsBeatEntity(
        channelId = this.id,
        enabled = this.enabled,
        link = this.link,
        linkSound = this.linkSound,
        delay = this.delay,
        delayOld = this.delayOld,
        text = this.text
    )
}

/* Mappers AdsBeatList */
internal fun List<AdsBeatParser>.toAdsBeatEntity(): List<AdsBeatEntity> {
    return this.map { it.toAdsBeatEntity() }
}

/* Mappers AdsBeatGlobal */
internal fun AdsBeatGlobalParser.toAdsBeatGlobalEntity(): AdsBeatGlobalEntity =
    AdsBeatGlobalEntity(
        enabled = this.enabled,
        link = this.link,
        linkSound = this.linkSound,
    )

/* Mappers AdsTeletarget */
internal fun AdsTeletargetParser.toAdsTeletargetEntity() = AdsTeletargetEntity(
    channelId = this.channelId,
    url = this.url
)

/**
 * Maps each parser on its own. Time zones are stored separately by toTeletargetTz.
 */
internal fun List<AdsTeletargetParser>.toAdsTeletargetEntity() =
    this.map { it.toAdsTeletargetEntity() }

/* Mappers TeletargetTz */
internal fun List<AdsTeletargetParser>.toTeletargetTz(): List<TeletargetTz> {
    // Produces one row per pair of channel and time zone. A channel with three time zones gives
    // three rows, and one with none gives no rows.
    return this.flatMap { adsBlockBody ->
        adsBlockBody.tz.map { tz -> TeletargetTz(channelId = adsBlockBody.channelId, tz = tz) }
    }
}

/* Mappers MidrollChannels */
internal fun List<Int>.toAdsMidrollChannelsEntity() = this.map {
    // Each channel id becomes its own row, in list order.
    AdsMidrollChannelsEntity(channelId = it)
}

/* Mappers AdsVpaidParsers */
internal fun AdsVpaidParsers.toAdsVpaidEntity() = this.channels.map {
    // Produces one entity per channel entry, each repeating defaultPageUrl. When channels is empty
    // the result is empty, so defaultPageUrl is not stored at all.
    AdsVpaidEntity(
        defaultPageUrl = this@toAdsVpaidEntity.defaultPageUrl,
        key = it.key,
        value = it.value
    )
}

/* Mappers AdsChannelsDefaults */
internal fun AdsChannelsDefaultsParser.toAdsChannelsDefaultsEntity(): AdsChannelsDefaultsEntity {
    // Sequences are stored as comma-joined text, for example [20, 40] becomes "20,40".
    val requestValvoroPre = this.requestValvoroPre.convertToString()
    val requestValvoroMid = this.requestValvoroMid.convertToString()
    // A missing value stays null, a negative one also becomes null, and otherwise seconds become
    // milliseconds, for example 30 gives 30000.
    val maxPrerollsLength = this.maxPrerollLengthSec?.secondsToMillisOrNullIfNegative()
    val slotLengthPre = this.slotLengthPreSec?.secondsToMillisOrNullIfNegative()
    // Goes through a Duration and takes whole milliseconds, so 5 seconds gives 5000.
    val internalVideoTimeoutMill = this.internalVideoTimeoutSec.toDuration(DurationUnit.SECONDS).inWholeMilliseconds

    // videoAdTimeoutSec is multiplied by 1000 directly, so 15 becomes 15000.
    return AdsChannelsDefaultsEntity(
        allowFirstStart = this.allowFirstStart,
        adsCount = this.adsCount,
        allowNotTargetAds = this.allowNotTargetAds,
        typeFinish = this.typeFinish,
        typeStart = this.typeStart,
        beatBeforeStart = this.beatBeforeStart,
        confirmGoToSite = this.confirmGoToSite,
        returnToChannelIfNoads = this.returnToChannelIfNoads,
        showButtonAndText = this.showButtonAndText,
        showInterstitialTarget = this.showInterstitialTarget,
        adsLgType = this.adsLgType,
        adsAmountPre = this.adsAmountPre,
        adsSequencePre = this.adsSequencePre,
        requestValvoroPre = requestValvoroPre,
        requestValvoroMid = requestValvoroMid,
        adsWaitType = this.adsWaitType,
        exitFsEnabled = this.exitFsEnabled,
        pauseRollEnabled = this.pauseRollEnabled,
        postRollEnabled = this.postRollEnabled,
        midToEndScte = this.midToEndScte,
        adsSdkList = this.adsSdkList,
        isSendToMonitoring = this.isSendToMonitoring,
        videoAdTimeoutMill = this.videoAdTimeoutSec * 1000,
        slotNumberToStartInterstitialAd = this.slotNumberToStartInterstitialAd,
        slotNumberToStartInstreamAd = this.slotNumberToStartInstreamAd,
        maxPrerollLengthMs = maxPrerollsLength,
        prerollImplementation = this.prerollImplementation,
        showBeforeStream = this.showBeforeStream,
        slotLengthPreMs = slotLengthPre,
        internalVideoTimeoutMs = internalVideoTimeoutMill,
    )
}

/* Mappers AdsMidrollsPattern */
internal fun AdsMidrollsPatternParser.toAdsMidrollsPatternEntity(
    key: String
): AdsMidrollsPatternEntity {
    // The map key passed in becomes adsMidPatternId, which is the only thing identifying the
    // pattern once stored.
    return AdsMidrollsPatternEntity(
        adsMidPatternId = key,
        typeFinish = this.typeFinish,
        typeStart = this.typeStart,
        beatBeforeStart = this.beatBeforeStart,
        confirmGoToSite = this.confirmGoToSite,
        returnToChannelIfNoads = this.returnToChannelIfNoads,
        adsLgType = this.adsLgType,
        midToEndScte = this.midToEndScte,
        delay = this.delay,
        adsAfterValvoro = this.adsAfterValvoro,
        adsSequenceMid = this.adsSequenceMid,
        disallowedUPID = this.disallowedUPID,
    )
}

/**
 * Each map entry becomes one entity keyed by its map key, in the map's iteration order.
 */
internal fun Map<String, AdsMidrollsPatternParser>.toAdsMidrollsPatternEntity() =
    this.map { it.value.toAdsMidrollsPatternEntity(it.key) }

/* Mappers AdsReplaceParam */
internal fun AdsReplaceParamParser.toAdsReplaceParamEntity(
    key: String
): AdsReplaceParamEntity {
    // The map key passed in becomes the entity key, and the three channel parameters are copied.
    return AdsReplaceParamEntity(
        key = key,
        adChannelIdSbsell = this.adChannelIdSbsell,
        adChannelTheme = this.adChannelTheme,
        adChannelCategory = this.adChannelCategory,
    )
}

/**
 * Each map entry becomes one entity keyed by its map key.
 */
internal fun Map<String, AdsReplaceParamParser>.toAdsReplaceParamEntity() =
    this.map { it.value.toAdsReplaceParamEntity(it.key) }


/* Mappers AdsFastMidrollTimeouts */
internal fun Map<String, Int>.tofastMidrollTimeouts() = this.map {
    // Each entry becomes one row, with the Int timeout widened to Long.
    AdsFastMidrollTimeoutsEntity(
        key = it.key,
        value = it.value.toLong()
    )
}

internal fun List<Int>.convertToString(): String {
    // For example, [10, 20] gives "10,20". A one-element list gives just that number.
    return this.joinToString(separator = ",")
}

/* Mappers AdsResponse */
internal fun AdsResponseParser.toAdsBodyPrimitivesEntity(): AdsBodyPrimitivesEntity {
    // The id is always 0, so every response maps to an entity with the same id.
    return AdsBodyPrimitivesEntity(
        id = 0,
        yandexSdkUrl = yandexSdkUrl,
        intervalRequestV = intervalRequestV,
        cacheTtlV = cacheTtlV,
        applovinSdkKey = applovinSdkKey
    )
}

/* Mappers AdsChannels */
internal fun AdsChannelsParser.toAdsChannelsEntity(key: String): AdsChannelsEntity {

    // The same conversions as the defaults mapper: null or negative lengths become null, and the
    // timeout becomes whole milliseconds.
    val maxPrerollsLength = this.maxPrerollLengthSec?.secondsToMillisOrNullIfNegative()
    val slotLengthPre = this.slotLengthPreSec?.secondsToMillisOrNullIfNegative()
    val internalVideoTimeoutMill = this.internalVideoTimeoutSec.toDuration(DurationUnit.SECONDS).inWholeMilliseconds

    // The map key passed in becomes the entity key.
    return AdsChannelsEntity(
        key = key,
        allowFirstStart = this.allowFirstStart,
        adsCount = this.adsCount,
        allowNotTargetAds = this.allowNotTargetAds,
        showButtonAndText = this.showButtonAndText,
        showInterstitialTarget = this.showInterstitialTarget,
        adsLgType = this.adsLgType,
        adsAmountPre = this.adsAmountPre,
        adsSequencePre = this.adsSequencePre,
        adsWaitType = this.adsWaitType,
        exitFsEnabled = this.exitFsEnabled,
        pauseRollEnabled = this.pauseRollEnabled,
        postRollEnabled = this.postRollEnabled,
        adsSdkList = this.adsSdkList,
        isSendToMonitoring = this.isSendToMonitoring,
        videoAdTimeoutMill = this.videoAdTimeoutSec * 1000,
        slotNumberToStartInterstitialAd = this.slotNumberToStartInterstitialAd,
        slotNumberToStartInstreamAd = this.slotNumberToStartInstreamAd,
        maxPrerollLengthMs = maxPrerollsLength,
        prerollImplementation = this.prerollImplementation,
        showBeforeStream = this.showBeforeStream,
        slotLengthPreMs = slotLengthPre,
        internalVideoTimeoutMs = internalVideoTimeoutMill,
    )
}

/**
 * Each map entry becomes one channel entity keyed by its map key.
 */
internal fun Map<String, AdsChannelsParser>.toAdsChannelsEntity() =
    this.map { it.value.toAdsChannelsEntity(it.key) }

/* ToAdsPatterns with VALVORO  */
internal fun adsSequenceToAdsPatterns(list: List<Int>, tvMode: Boolean): List<AdsPatterns> {
    // Collects patterns in input order, and addPattern checks this list for duplicates.
    val patterns = arrayListOf<AdsPatterns>()

    // Without allowDuplicates the pattern is added only if it is not in the list yet
    fun addPattern(pattern: AdsPatterns, allowDuplicates: Boolean) {
        // INTERSTITIAL, NSK and DAT appear at most once, while VALVORO, VIDEO and INTERNAL_VIDEO
        // repeat once per occurrence. The result follows input order, and codes not listed in the
        // when are skipped.
        if (allowDuplicates || pattern !in patterns) {
            patterns.add(pattern)
        }
    }

    // The 11 !in list check looks at the whole input, so the position of 11 does not matter. For
    // example, [11, 10] off TV still gives only one INTERSTITIAL.
    list.forEach { adSequence ->
        when (adSequence) {
            // Code 10 adds INTERSTITIAL only outside TV mode and only when 11 is absent from the
            // whole list, so 11 takes over that slot. In TV mode 11 becomes VIDEO instead. For
            // example, [10, 20, 20, 40] off TV gives [INTERSTITIAL, VALVORO, VALVORO, VIDEO], and
            // [10, 11] in TV mode gives [VIDEO].
            10 -> if (11 !in list && !tvMode) addPattern(AdsPatterns.INTERSTITIAL, allowDuplicates = false)
            // In TV mode, each 11 adds its own VIDEO. Off TV, 11 shares the single INTERSTITIAL
            // slot with 10, so [11, 11] gives [INTERSTITIAL].
            11 -> if (tvMode) addPattern(AdsPatterns.VIDEO, allowDuplicates = true) else addPattern(AdsPatterns.INTERSTITIAL, allowDuplicates = false)
            20 -> addPattern(AdsPatterns.VALVORO, allowDuplicates = true)
            30 -> addPattern(AdsPatterns.NSK, allowDuplicates = false)
            35 -> addPattern(AdsPatterns.DAT, allowDuplicates = false)
            40 -> addPattern(AdsPatterns.VIDEO, allowDuplicates = true)
            45 -> addPattern(AdsPatterns.INTERNAL_VIDEO, allowDuplicates = true)
        }
    }

    // An empty input, or one with only unknown codes, gives an empty list.
    return patterns
}

/* To PreRollDataPattern */
internal fun AdsChannelsDefaultsEntity.toPreRollDataPattern(tvMode: Boolean): PreRollDataPattern {
    // Pattern decoding uses the tvMode argument. waitToAds is true only when adsWaitType is 1.
    val patterns = adsSequenceToAdsPatterns(this.adsSequencePre, tvMode)
    val waitToAds = this.adsWaitType.adsWaitTypeToWaitToAds()

    return PreRollDataPattern(
        adsPatterns = patterns,
        adsAmount = this.adsAmountPre,
        allowNotTargetAds = this.allowNotTargetAds,
        showDisableAdsButton = this.showButtonAndText,
        waitToAds = waitToAds,
        videoAdTimeoutMill = this.videoAdTimeoutMill,
        slotNumberToStartInstreamAd = this.slotNumberToStartInstreamAd,
        slotNumberToStartInterstitialAd = this.slotNumberToStartInterstitialAd,
        maxPrerollLengthMs = this.maxPrerollLengthMs,
        prerollImplementation = this.prerollImplementation,
        showBeforeStream = this.showBeforeStream,
        slotLengthPreMs = this.slotLengthPreMs,
        internalVideoTimeoutMs = this.internalVideoTimeoutMs,
    )
}

/**
 * Same mapping as the defaults version, applied to per-channel settings.
 */
internal fun AdsChannelsEntity.toPreRollDataPattern(tvMode: Boolean): PreRollDataPattern {
    val patterns = adsSequenceToAdsPatterns(this.adsSequencePre, tvMode)
    val waitToAds = this.adsWaitType.adsWaitTypeToWaitToAds()

    return PreRollDataPattern(
        adsPatterns = patterns,
        adsAmount = this.adsAmountPre,
        allowNotTargetAds = this.allowNotTargetAds,
        showDisableAdsButton = this.showButtonAndText,
        waitToAds = waitToAds,
        videoAdTimeoutMill = this.videoAdTimeoutMill,
        slotNumberToStartInstreamAd = this.slotNumberToStartInstreamAd,
        slotNumberToStartInterstitialAd = this.slotNumberToStartInterstitialAd,
        maxPrerollLengthMs = this.maxPrerollLengthMs,
        prerollImplementation = this.prerollImplementation,
        showBeforeStream = this.showBeforeStream,
        slotLengthPreMs = this.slotLengthPreMs,
        internalVideoTimeoutMs = this.internalVideoTimeoutMs,
    )
}

/**
 * Settings are chosen by whether adsSequencePre is non-empty, not by whether it decodes to any
 * pattern.
 */
internal fun adsChannelsMapToPreRollDataPattern(
    adsChannels: AdsChannelsEntity?,
    adsChannelsDefault: AdsChannelsDefaultsEntity?,
    tvMode: Boolean
): PreRollDataPattern? {
    // A per-channel entity wins only when it exists and has a preroll sequence. One with an empty
    // sequence falls back to the defaults even if its other fields are set.
    return if (adsChannels != null && adsChannels.adsSequencePre.isNotEmpty()) {
        adsChannels.toPreRollDataPattern(tvMode)
    } else if (adsChannelsDefault != null && adsChannelsDefault.adsSequencePre.isNotEmpty()) {
        adsChannelsDefault.toPreRollDataPattern(tvMode)
    } else {
        // When neither source has a preroll sequence, there is no preroll pattern.
        null
    }
}

/**
 * Only the button flag, the enable flag and the timeout in milliseconds carry over to the
 * post-roll pattern.
 */
internal fun AdsChannelsDefaultsEntity.toPostRollDataPattern(): PostRollDataPattern {
    return PostRollDataPattern(
        showDisableAdsButton = this.showButtonAndText,
        postRollEnabled = this.postRollEnabled,
        videoAdTimeoutMill = this.videoAdTimeoutMill
    )
}

/**
 * Same fields as the defaults version, taken from per-channel settings.
 */
internal fun AdsChannelsEntity.toPostRollDataPattern(): PostRollDataPattern {
    return PostRollDataPattern(
        showDisableAdsButton = this.showButtonAndText,
        postRollEnabled = this.postRollEnabled,
        videoAdTimeoutMill = this.videoAdTimeoutMill
    )
}

/**
 * Only the button flag, the exit flag and the timeout in milliseconds carry over to the exit-roll
 * pattern.
 */
internal fun AdsChannelsDefaultsEntity.toExitRollDataPattern(): ExitRollDataPattern {
    return ExitRollDataPattern(
        showButtonAndText = this.showButtonAndText,
        exitFsEnabled = this.exitFsEnabled,
        videoAdTimeoutMill = this.videoAdTimeoutMill
    )
}

/**
 * Same fields as the defaults version, taken from per-channel settings.
 */
internal fun AdsChannelsEntity.toExitRollDataPattern(): ExitRollDataPattern {
    return ExitRollDataPattern(
        showButtonAndText = this.showButtonAndText,
        exitFsEnabled = this.exitFsEnabled,
        videoAdTimeoutMill = this.videoAdTimeoutMill
    )
}


/* To WaitToAds */
internal fun Int.adsWaitTypeToWaitToAds(): Boolean = this == 1

/**
 * Only 0 gives LIME. Any other value, negative ones included, gives GPM.
 */
internal fun adsLgTypeToLgType(lgType: Int): LgType = when (lgType) {
    0 -> LgType.LIME
    else -> LgType.GPM
}

/**
 * false gives LIME and true gives GPM.
 */
internal fun adsLgTypeToLgType(lgType: Boolean): LgType = when (lgType) {
    false -> LgType.LIME
    else -> LgType.GPM
}

/* To MidRollDataPattern */
internal fun AdsMidrollsPatternEntity.toMidRollDataPattern(tvMode: Boolean): MidRollDataPattern {
    // The start and finish types become Booleans where 0 means true, the reverse of adsWaitType,
    // where 1 means wait. The delay text is read as seconds and truncated to milliseconds, so
    // "2.5" gives 2500. Text that is not a number throws NumberFormatException.
    return MidRollDataPattern(
        adsPatterns = adsSequenceToAdsPatterns(this.adsSequenceMid, tvMode),
        waitToAds = this.typeStart.toInt().typeStartToWaitToAds(),
        finishOnTimer = this.typeFinish.toInt().typeFinishTofinishOnTimer(),
        lgType = adsLgTypeToLgType(this.adsLgType),
        adsAfterValvoro = this.adsAfterValvoro,
        delay = mapDelayToMS(this.delay).toLong(),
        midToEndScte = this.midToEndScte,
        disallowedUPID = this.disallowedUPID,
    )
}

/* To sdkType */
internal fun toTypeSdk(typeSdk: String, code: String) : String {
    // TV mode is read from AdsTuning here, not passed in as it is for adsSequenceToAdsPatterns.
    return if (AdsTuning.isTvMode()) {
        // The accepted SDK types depend on TV mode, so a mobile type in TV mode becomes
        // "unknown_type" and the reverse also holds. The valvoro type is kept only when code is
        // empty. With a code it is reported as the plain yandex type.
        when (typeSdk) {
            "ima_tv" -> "ima_tv"
            "yandex_tv" -> "yandex_tv"
            "vpaid_ads_tv" -> "vpaid_ads_tv"
            "yandex-web-tv_valvoro" -> {
                if (code.isEmpty()) {
                    "yandex-web-tv_valvoro"
                } else {
                    "yandex_tv"
                }
            }
            else -> "unknown_type"
        }
    } else {
        // Known mobile types map to themselves, and anything else, including TV types, becomes
        // "unknown_type".
        when(typeSdk) {
            "applovin_interstitial" -> "applovin_interstitial"
            "vpaid_ads" -> "vpaid_ads"
            "mytarget_interstitial" -> "mytarget_interstitial"
            "google" -> "google"
            "yandex-web_valvoro" -> {
                if (code.isEmpty()) {
                    "yandex-web_valvoro"
                } else {
                    "yandex"
                }
            }
            "appodeal_interstitial" -> "appodeal_interstitial"
            "yandex" -> "yandex"
            "ima" -> "ima"
            "mytarget" -> "mytarget"
            "applovin_banner" -> "applovin_banner"
            "appodeal_banner" -> "appodeal_banner"
            "yandex_interstitial" -> "yandex_interstitial"
            else -> "unknown_type"
        }
    }
}

/* To FullScreenBlock */
internal fun AdsEntity.toFullScreenBlock(slotType: AdsSlotType, applovinSdkKey: String?, listReplacementChannelIds: List<Int>): FullScreenBlock {

    // Volume goes from a 0–100 scale to a fraction, so 80 becomes 0.8. A null applovin key becomes
    // an empty string, and the owner is always LIME.
    return FullScreenBlock(
        id = this.id.toString(),
        url = this.url,
        code = this.code,
        typeSdk = toTypeSdk(this.typeSdk, this.code),
        typeIdentity = this.typeIdentity,
        enableCache = this.enableCache,
        sort = this.sort,
        applovinSdkKey = applovinSdkKey ?: "",
        isSendToMonitoring = this.isSendToMonitoring,
        adOwner = AdOwner.LIME,
        slotType = slotType,
        volumeLevel = this.volumeLevel.toFloat() / 100,
        lgType = adsLgTypeToLgType(this.adsBlockLgType),
        listReplacementChannelIds = listReplacementChannelIds
    )
}

/**
 * For each ad, collects the channel ids of replacement rows whose adsId matches the ad id. Each ad
 * scans the whole replacement list.
 */
internal fun List<AdsEntity>.mapListToFullScreenBlocks(
    slotType: AdsSlotType,
    applovinSdkKey: String?,
    listReplacementChannels: List<AdsReplacementChannelsEntity>
): List<FullScreenBlock> {
    return this.map { adsEntity ->
        val listReplacementChannelIds = listReplacementChannels
            .filter { it.adsId == adsEntity.id }
            .map { replacementChannelEntity -> replacementChannelEntity.channelId }
        // Blocks whose SDK type maps to "unknown_type" are dropped after mapping, so the result
        // can be shorter than the input.
        adsEntity.toFullScreenBlock(slotType, applovinSdkKey, listReplacementChannelIds)
    }.filter { it.typeSdk != "unknown_type" }
}

/* To BannerBlock */
internal fun AdsBannersEntity.toBannerBlock(applovinSdkKey: String?): BannerBlock {

    // The SDK type is normalized for the current mode, and a null applovin key becomes an empty
    // string.
    return BannerBlock(
        id = this.id.toString(),
        url = this.url,
        code = this.code,
        typeSdk = toTypeSdk(this.typeSdk, this.code),
        typeIdentity = this.typeIdentity,
        enableCache = this.enableCache,
        sort = this.sort,
        applovinSdkKey = applovinSdkKey ?: "",
        widthPercent = this.widthPercent,
        maxWidthPercent = this.maxWidthPercent
    )
}

internal fun List<AdsBannersEntity>.mapListToBannerBlock(applovinSdkKey: String?): List<BannerBlock> {
    // Banners whose SDK type is not accepted in the current mode are removed.
    return this.map { it.toBannerBlock(applovinSdkKey) }.filter { it.typeSdk != "unknown_type" }
}

/* To AdsChannelPattern */
internal fun String?.mapStringToAdsChannelPattern(): AdsChannelPattern? {
    // Both null and "" mean no channel pattern.
    if (this.isNullOrEmpty()) {
        return null
    }
    // toSet keeps first-seen order, so duplicates are dropped without reordering. For example,
    // "10,20,10" gives [INTERSTITIAL, VALVORO].
    return AdsChannelPattern(this.stringAdsSdkToList().mapToListAdsPatterns().toSet().toList())
}

/**
 * Splits on commas and parses each part. A blank part or one with spaces, as in "10, 20" or
 * "10,,20", throws NumberFormatException.
 */
internal fun String.stringAdsSdkToList() : List<Int> = this.split(",").map { it.toInt() }

/**
 * Uses its own code table: 50 means PIXEL, and 11 and 45 are not recognized, unlike in
 * adsSequenceToAdsPatterns. Unknown codes are dropped.
 */
internal fun List<Int>.mapToListAdsPatterns() : List<AdsPatterns> {
    return this.mapNotNull {
        when(it) {
            10 -> AdsPatterns.INTERSTITIAL
            20 -> AdsPatterns.VALVORO
            30 -> AdsPatterns.NSK
            35 -> AdsPatterns.DAT
            40 -> AdsPatterns.VIDEO
            50 -> AdsPatterns.PIXEL
            else -> null
        }
    }
}

/**
 * Zero gives 0 and 90 gives 90000. Any negative value gives null.
 */
internal fun Long.secondsToMillisOrNullIfNegative(): Long? {
    return if (this < 0) null else TimeUnit.SECONDS.toMillis(this)
}

/* Valvoro */
internal fun ValvoroAdsParser.toFullScreenBlockMid(slotType: AdsSlotType): FullScreenBlock {

    // Valvoro blocks carry no applovin key and are never sent to monitoring.
    return FullScreenBlock(
        id = this.id.toString(),
        url = this.url,
        code = this.code,
        typeSdk = toTypeSdk(this.typeSdk, this.code),
        typeIdentity = this.typeIdentity,
        enableCache = this.enableCache,
        sort = this.sort,
        applovinSdkKey = "",
        isSendToMonitoring = false,
        adOwner = AdOwner.VALVORO,
        slotType = slotType,
        volumeLevel = this.volumeLevel.toFloat() / 100,
        scte35Upid = this.scte35Upid
    )
}

/**
 * Every block in the list gets the same slot type.
 */
internal fun List<ValvoroAdsParser>.toFullScreenBlockMid(slotType: AdsSlotType): List<FullScreenBlock> {
    return this.map { it.toFullScreenBlockMid(slotType) }
}

/* to TvisData */
internal fun TvisParser.toTvisBlocs(): TvisBlock {
    // Plain field copy.
    return TvisBlock(
        tvisId = this.tvisId,
        tvisUrl = this.tvisUrl,
        product = this.product
    )
}

/**
 * Maps each parser in list order.
 */
internal fun List<TvisParser>.mapToTvisBlocks(): List<TvisBlock> {
    return this.map { it.toTvisBlocs() }
}

/* Valvoro PreRoll FullScreenBlock */
internal fun ValvoroAdsParser.toFullScreenBlockPre(slotType: AdsSlotType): FullScreenBlock {
    // A missing length stays null, with no negative check. A missing interval becomes 0 ms, so an
    // interval of 10 seconds gives 10000.
    val maxPrerollsLength = this.maxPrerollLengthSec?.let { sec -> TimeUnit.SECONDS.toMillis(sec) }
    val prerollsInterval = this.prerollsIntervalSec?.let { sec -> TimeUnit.SECONDS.toMillis(sec.toLong()) } ?: 0L
    // The same fixed Valvoro owner, empty key and monitoring flag as the midroll version, plus the
    // preroll length and interval.
    return FullScreenBlock(
        id = this.id.toString(),
        url = this.url,
        code = this.code,
        typeSdk = toTypeSdk(this.typeSdk, this.code),
        typeIdentity = this.typeIdentity,
        enableCache = this.enableCache,
        sort = this.sort,
        applovinSdkKey = "",
        isSendToMonitoring = false,
        adOwner = AdOwner.VALVORO,
        slotType = slotType,
        volumeLevel = this.volumeLevel.toFloat() / 100,
        maxPrerollLengthMs = maxPrerollsLength,
        prerollsIntervalMs = prerollsInterval
    )
}
/**
 * Every block in the list gets the same slot type.
 */
internal fun List<ValvoroAdsParser>.mapToFullScreenBlockPre(slotType: AdsSlotType): List<FullScreenBlock> {
    return this.map { it.toFullScreenBlockPre(slotType) }
}

/* Mappers SocDemBodyParser */
internal fun SocDemBodyParser.toSocDemEntity(channelId: Int, expiryDateInMill: Long) : SocDemEntity {
    // If recheckOnChannelChange is not a Boolean, including when it is null, it defaults to true.
    return SocDemEntity(
        channelId = channelId,
        mhVtrId = this.mhVtrId,
        recheckOnChannelChange = this.recheckOnChannelChange as? Boolean ?: true,
        expiryDateInMill = expiryDateInMill
    )
}

/* toSocioDemographicsEntity */
internal fun SocDemBodyParser.toSocioDemographicsEntityList(channelId: Int, dataForSocDem: DataForSocDemParser) : List<SocioDemographicsEntity> {
    // Only the first element of socioDemographics is used. A null or empty list gives no rows.
    val socDemMap = this.socioDemographics?.firstOrNull() ?: return emptyList()
    // Keys are renamed through the socMap supplied with the data. Keys that socMap does not list
    // are dropped.
    val socMapInOne = socDemMap.toMapInOne(dataForSocDem.socMap)
    // Produces one row per renamed key, all tied to the given channel.
    return socMapInOne.map { SocioDemographicsEntity(channelId = channelId, key =  it.key, value = it.value) }
}

/* to SocDem */
internal fun List<SocioDemographicsEntity>.toMap(): Map<String, String> {
    // If two rows share a key, the later row's value is kept.
    return this.associateBy({ it.key }, { it.value })
}

/**
 * The demographics map is rebuilt from the separately stored rows, and the expiry time is passed
 * on as time.
 */
internal fun SocDemEntity.toSocDem(socioDemographicsEntity: List<SocioDemographicsEntity>): SocDem {
    return SocDem(
        channel_id = this.channelId,
        mh_vtr_id = this.mhVtrId,
        demographics = socioDemographicsEntity.toMap(),
        recheck_on_channel_change = this.recheckOnChannelChange,
        time = this.expiryDateInMill
    )
}

/* toMapInOne */
internal fun Map<String, String>.toMapInOne(keyMap: Map<String, String>): Map<String, String> {
    // For each (sourceKey, newKey) pair in keyMap, the value under sourceKey becomes the value
    // under newKey. For example, {"a":"1","b":"2"} with keyMap {"a":"age"} gives {"age":"1"}. If
    // two source keys share a new key, the later one wins.
    return keyMap.mapNotNull { (key, value) -> this[key]?.let { value to it } }
        .toMap()
}

/**
 * defaultValue is called only for null or empty input. Otherwise the same list is returned.
 */
internal fun <T> List<T>?.ifNullOrEmpty(defaultValue: () -> List<T>): List<T> {
    return if (this.isNullOrEmpty()) {
        defaultValue()
    } else {
        this
    }
}

/**
 * Only 0 means finish on timer.
 */
internal fun Int.typeFinishTofinishOnTimer() = this == 0

/**
 * Only 0 means wait. This is the reverse of adsWaitTypeToWaitToAds, where 1 means wait.
 */
internal fun Int.typeStartToWaitToAds() = this == 0

/**
 * Reads seconds as a Double and returns milliseconds, still as a Double, so "0.25" gives 250.0.
 */
internal fun mapDelayToMS(str: String) = str.toDouble() * 1000
