/*
 * Contract for fetching full-screen ad blocks, banners, per-channel slot patterns and timing
 * settings. Most lookups come in pairs: a OneTime form returns a list once, and a form with the
 * same arguments returns a Flow that can emit new lists. loadingWithoutTimeout and repeatedLoadAds
 * neither suspend nor return a value.
 */
package ru.alnera.ads.api.domain.repository

import kotlinx.coroutines.flow.Flow
import ru.alnera.ads.models.adsdata.BannerBlock
import ru.alnera.ads.models.adsdata.FullScreenBlock
import ru.alnera.ads.models.patterns.AdsChannelPattern
import ru.alnera.ads.models.patterns.slotsPatterns.ExitRollDataPattern
import ru.alnera.ads.models.patterns.slotsPatterns.MidRollDataPattern
import ru.alnera.ads.models.patterns.slotsPatterns.PostRollDataPattern
import ru.alnera.ads.models.patterns.slotsPatterns.PreRollDataPattern

internal interface AdsRepository {
    /**
     * includeNotTarget chooses whether non-targeted blocks are added to the channel's result.
     */
    suspend fun getAdsForChannelOneTime(channelId: Int, includeNotTarget: Boolean): List<FullScreenBlock>

    suspend fun getAdsForChannel(channelId: Int, includeNotTarget: Boolean): Flow<List<FullScreenBlock>>

    suspend fun getNotTargetAdsOneTime(): List<FullScreenBlock>

    suspend fun getNotTargetAds(): Flow<List<FullScreenBlock>>

    suspend fun getAdsMidrollForChannelOneTime(channelId: Int): List<FullScreenBlock>

    suspend fun getAdsMidrollForChannel(channelId: Int): Flow<List<FullScreenBlock>>

    suspend fun getAdsBannersOneTime(): List<BannerBlock>

    suspend fun getAdsBanners(): Flow<List<BannerBlock>>

    /**
     * The channel pattern and the four roll patterns return null when nothing is found; pre- and
     * mid-roll patterns also depend on tvMode.
     */
    suspend fun getAdsChannelPatternById(channelId: Int): AdsChannelPattern?

    suspend fun getPreRollPattern(channelId: Int, tvMode: Boolean): PreRollDataPattern?

    suspend fun getMidRollPattern(channelId: Int, tvMode: Boolean): MidRollDataPattern?

    suspend fun getPostRollPattern(channelId: Int): PostRollDataPattern?

    suspend fun getExitRollPattern(channelId: Int): ExitRollDataPattern?

    suspend fun getIntervalRequestValvoroAds(): Int?

    suspend fun getCacheValvoroLifeTime(): Int?

    suspend fun getInterstitialTimeout(): Flow<Int>

    suspend fun getVpaidUrl(): Flow<String?>

    fun loadingWithoutTimeout(region: Int?)

    fun repeatedLoadAds()

    /**
     * Nullable, unlike allowShowMidrollOnThisChannel, so callers must handle a missing answer.
     */
    suspend fun getMidRollsAvailable(channelId: Int): Boolean?

    suspend fun isNeedSendValvoroOnChannel(channelId: Int): Boolean

    suspend fun allowShowMidrollOnThisChannel(channelId: Int): Boolean
}
