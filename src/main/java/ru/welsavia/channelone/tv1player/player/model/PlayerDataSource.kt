package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.DefaultValues
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

/**
 * Everything one start of the player needs: the source, where to resume, ad tag URLs per slot
 * (null for none), the ad schedule and restriction sources, and the playback options. Periods and
 * delays are in milliseconds.
 */
class PlayerDataSource(
    var sourceInfo: SourceInfo,
    val drmInfo: DrmInfo?,
    var videoId: Int = 0,
    private val videoTitle: String = "",
    private val playbackPosition: PlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition(),
    private val isAutoPlay: Boolean,
    val isAutoPlaybackAfterResume: Boolean,
    val pauseRollDelay: Int,
    private val preRollVastAdTagUrls: List<String>? = null,
    private val postRollVastAdTagUrls: List<String>? = null,
    private val pauseRollVastAdTagUrls: List<String>? = null,
    private val midRollVastAdTagUrls: List<String>? = null,
    val isUsingAdInjections: Boolean = false,
    val isAdfoxCookieSync: Boolean,
    val adfoxGetIdUrl: String,
    val advertInjectionsRepository: AdvertInjectionsRepository? = null,
    val restrictionsRepository: RestrictionsRepository? = null,
    private val scheduleRefreshPeriod: Int = DefaultValues.DEFAULT_AD_SCHEDULE_REFRESH_PERIOD,
    val geoInfo: GeoInfo = GeoInfo.createEmptyGeoInfo(),
    val restrictionsApiInfo: RestrictionsApiInfo,
    private val cacheTime: Int,
    val isEnableTnsHeartbeatDuringAds: Boolean
) {
    fun getTitle() = videoTitle

    fun getVideoPlaybackPosition() = playbackPosition

    fun isAutoPlaybackMainVideo() = isAutoPlay

    fun getPreRollUrls() = preRollVastAdTagUrls

    fun getPostRollUrls() = postRollVastAdTagUrls

    fun getPauseRollUrls() = pauseRollVastAdTagUrls

    fun getMidRollUrls() = midRollVastAdTagUrls

    fun getAdScheduleRefreshPeriod() = scheduleRefreshPeriod

    /**
     * Live stream cache (target live offset) in seconds, -1 for the format's default.
     */
    fun getCacheTimeStream() = cacheTime

    fun isValidRestrictionApiConfigData() = restrictionsRepository != null && restrictionsApiInfo.isValid
}
