/*
 * Turns player configuration and stream metadata into PlayerDataSource objects for live and
 * on-demand playback. Both entry points pass every ad tag URL list through prepareAdUrls, turn a
 * missing title or Adfox ID URL into an empty string, and build a RestrictionsApiInfo whose
 * refresh period has a 60000 fallback from getRestrictionRefreshPeriod. Only the live path builds
 * a Retrofit client and uses it to create the ad-injection and restrictions repositories, taking
 * their URLs from the OrbitDependentlyDataSource. The object holds no state, so its methods can be
 * called in any order.
 */
package ru.welsavia.channelone.tv1player.player

import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

object PlayerDataSourceMapper {

    /**
     * Builds the live-stream data source. Pre-roll URLs come from the caller, while pause-roll and
     * mid-roll lists come from the resolver; no post-roll list or start position is set. A null
     * geoInfo becomes GeoInfo.createEmptyGeoInfo().
     */
    @JvmStatic
    fun mapDataToLivePlayerDataSource(
            liveStreamInfoResolver: LiveStreamInfoResolver,
            sourceInfo: SourceInfo,
            drmInfo: DrmInfo?,
            playerConfiguration: PlayerConfiguration,
            isAutoPlaybackMainVideo: Boolean,
            preRollUrls: List<String>?,
            geoInfo: GeoInfo?,
            cacheTimeStream: Int,
            orbitDependentlyDataSource: OrbitDependentlyDataSource,
            secondaryApiErrorListener: SecondaryApiErrorListener
    ): PlayerDataSource {
        // Computed once because it feeds both getRestrictionsRepository and the data source's
        // restrictionsApiInfo field, so the repository and the data source see the same URLs and
        // period.
        val restrictionsApiInfo = mapRestrictionsApiInfo(playerConfiguration, orbitDependentlyDataSource)
        // One client, built with the configured connect and read timeouts, is shared by the
        // ad-injection repository and the restrictions repository.
        val retrofitClient = RetrofitOkHttpClient.getClient(
                ValvoroSDK.getInstance(),
                playerConfiguration.connectTimeout,
                playerConfiguration.readTimeout
        )

        return PlayerDataSource(
                sourceInfo,
                drmInfo,
                videoTitle = playerConfiguration.videoTitle ?: "",
                isAutoPlay = isAutoPlaybackMainVideo,
                isAutoPlaybackAfterResume = playerConfiguration.isAutoPlaybackAfterResume,
                pauseRollDelay = playerConfiguration.pauseRollDelay,
                preRollVastAdTagUrls = prepareAdUrls(preRollUrls),
                pauseRollVastAdTagUrls = prepareAdUrls(liveStreamInfoResolver.getPauseRollUrls()),
                midRollVastAdTagUrls = prepareAdUrls(liveStreamInfoResolver.getMidRollUrls()),
                isUsingAdInjections = playerConfiguration.isUsingAdInjections,
                isAdfoxCookieSync = playerConfiguration.isAdSendCookies,
                adfoxGetIdUrl = playerConfiguration.adfoxGetIdUrl ?: "",
                advertInjectionsRepository = getAdvertInjectionsRepository(
                        retrofitClient,
                        orbitDependentlyDataSource,
                        secondaryApiErrorListener),
                restrictionsRepository = getRestrictionsRepository(
                        retrofitClient,
                        restrictionsApiInfo,
                        secondaryApiErrorListener),
                scheduleRefreshPeriod = playerConfiguration.scheduleRefreshPeriod,
                geoInfo = geoInfo ?: GeoInfo.createEmptyGeoInfo(),
                restrictionsApiInfo = restrictionsApiInfo,
                cacheTime = cacheTimeStream,
                isEnableTnsHeartbeatDuringAds = playerConfiguration.isEnableTnsHeartbeatDuringAds
        )
    }

    /**
     * Builds the on-demand data source from the configuration's current item: its video ID, its
     * post-roll and pause-roll URLs, and the saved playback position or the empty one. No Retrofit
     * client, repositories or geo info are created on this path; restrictions appear only as
     * restrictionsApiInfo.
     */
    @JvmStatic
    fun mapDataToVodPlayerDataSource(
            sourceInfo: SourceInfo,
            drmInfo: DrmInfo?,
            playerConfiguration: PlayerConfiguration,
            isAutoPlaybackMainVideo: Boolean,
            preRollUrls: List<String>?,
            cacheTimeStream: Int
    ): PlayerDataSource {
        val restrictionsApiInfo = mapRestrictionsApiInfo(playerConfiguration)

        return PlayerDataSource(
                sourceInfo,
                drmInfo,
                playerConfiguration.currentItem.getmVideoId(),
                playerConfiguration.videoTitle ?: "",
                playbackPosition = playerConfiguration.playbackPosition ?: PlaybackPosition.getEmptyPlaybackPosition(),
                isAutoPlay = isAutoPlaybackMainVideo,
                isAutoPlaybackAfterResume = playerConfiguration.isAutoPlaybackAfterResume,
                pauseRollDelay = playerConfiguration.pauseRollDelay,
                preRollVastAdTagUrls = prepareAdUrls(preRollUrls),
                postRollVastAdTagUrls = prepareAdUrls(playerConfiguration.currentItem.getmPostRollUrl()),
                pauseRollVastAdTagUrls = prepareAdUrls(playerConfiguration.currentItem.getmPauseRollUrl()),
                isAdfoxCookieSync = playerConfiguration.isAdSendCookies,
                adfoxGetIdUrl = playerConfiguration.adfoxGetIdUrl ?: "",
                restrictionsApiInfo = restrictionsApiInfo,
                cacheTime = cacheTimeStream,
                isEnableTnsHeartbeatDuringAds = playerConfiguration.isEnableTnsHeartbeatDuringAds
        )
    }

    /**
     * Builds the schedule URL list from the configuration's single injection-schedule URL and its
     * URL list, then creates the repository with the given client and error listener.
     */
    private fun getAdvertInjectionsRepository(retrofitClient: Retrofit,
                                              playerConfigData: PlayerConfiguration,
                                              secondaryApiErrorListener: SecondaryApiErrorListener): AdvertInjectionsRepository {
        val adRestrictions = CollectionUtils.createValidList(
                playerConfigData.adInjectionScheduleUrl,
                playerConfigData.adInjectionScheduleUrls
        )

        return AdvertInjectionsRepository.createInstance(
                retrofitClient,
                adRestrictions,
                secondaryApiErrorListener)
    }

    /**
     * The only schedule URL here is the Orbit source's adInjectionsScheduleUrl, with an empty list
     * as the second argument. If the source is null, a null URL goes to createValidList.
     */
    private fun getAdvertInjectionsRepository(retrofitClient: Retrofit,
                                              orbitDependentlyDataSource: OrbitDependentlyDataSource?,
                                              secondaryApiErrorListener: SecondaryApiErrorListener): AdvertInjectionsRepository {
        val adRestrictions = CollectionUtils.createValidList(
                orbitDependentlyDataSource?.adInjectionsScheduleUrl,
                emptyList()
        )

        return AdvertInjectionsRepository.createInstance(
                retrofitClient,
                adRestrictions,
                secondaryApiErrorListener)
    }

    private fun getRestrictionsRepository(retrofitClient: Retrofit,
                                          restrictionsApiInfo: RestrictionsApiInfo,
                                          secondaryApiErrorListener: SecondaryApiErrorListener): RestrictionsRepository? {

        // When the info is not valid, no repository is created and the data source receives null,
        // so its users must cope with a missing restrictions repository.
        return if (restrictionsApiInfo.isValid) {
            val restrictions = CollectionUtils.createValidList(restrictionsApiInfo.restrictionsApiUrl, restrictionsApiInfo.restrictionsApiUrls)
            RestrictionsRepository.createInstance(retrofitClient, restrictions, secondaryApiErrorListener)
        } else {
            null
        }
    }

    /**
     * On-demand variant: the API URL, the URL list and the replacement URL all come from the
     * configuration. A null configuration or a null field gives an empty string or an empty list.
     */
    private fun mapRestrictionsApiInfo(
            playerConfiguration: PlayerConfiguration?,
    ): RestrictionsApiInfo {
        val restrictionsRefreshPeriod = getRestrictionRefreshPeriod(playerConfiguration)
        val restrictionsApiUrl: String = playerConfiguration?.restrictionsApiUrl ?: ""
        val restrictionsApiUrls = playerConfiguration?.restrictionsApiUrls ?: emptyList<String>()
        val restrictionsReplacementUrl = playerConfiguration?.restrictionsReplacementUrl ?: ""
        return RestrictionsApiInfo(restrictionsApiUrl, restrictionsApiUrls, restrictionsReplacementUrl, restrictionsRefreshPeriod)
    }

    /**
     * Live variant: the API URL comes from the Orbit source, and the URL list is always empty, so
     * the configuration's restriction URLs are ignored. Only the replacement URL and the refresh
     * period still come from the configuration.
     */
    private fun mapRestrictionsApiInfo(
            playerConfiguration: PlayerConfiguration?,
            orbitDependentData: OrbitDependentlyDataSource?,
    ): RestrictionsApiInfo {
        val restrictionsRefreshPeriod = getRestrictionRefreshPeriod(playerConfiguration)
        val restrictionsApiUrl: String = orbitDependentData?.adRestrictionsApiUrl ?: ""
        val restrictionsApiUrls = emptyList<String>()
        val restrictionsReplacementUrl = playerConfiguration?.restrictionsReplacementUrl ?: ""
        return RestrictionsApiInfo(restrictionsApiUrl, restrictionsApiUrls, restrictionsReplacementUrl, restrictionsRefreshPeriod)
    }

    // Substitutes the EID3 mustache in every ad URL; returns null for a missing or empty list.
    private fun prepareAdUrls(videoAds: List<String>?): List<String>? {
        val resultList: MutableList<String> = ArrayList()
        // Read once per call, so every URL in the list gets the same EID3 value.
        val eid3 = Mustache.eid3
        if (videoAds != null && videoAds.isNotEmpty()) {
            for (adUrl in videoAds) {
                var resultUrl: String? = adUrl
                // Replaces every occurrence of the mustache key. A URL without the key is added
                // unchanged, so the output has the same length and order as the input.
                resultUrl = resultUrl?.replace(Mustache.ADFOX_EID3.mustacheKey, eid3)
                if (resultUrl != null) {
                    resultList.add(resultUrl)
                }
            }
        } else {
            // Both null and empty input end here, so the method never returns an empty list.
            return null
        }
        return resultList
    }

    // Periods under 10 seconds (or a missing configuration) fall back to 60 seconds.
    private fun getRestrictionRefreshPeriod(playerConfiguration: PlayerConfiguration?): Long {
        // The threshold is inclusive. With 10000 the value is kept, with 9999 it becomes 60000,
        // and a null configuration also gives 60000.
        return if (playerConfiguration != null && playerConfiguration.restrictionsRefreshPeriod >= 10000L) {
            playerConfiguration.restrictionsRefreshPeriod
        } else {
            60000L
        }
    }

}
