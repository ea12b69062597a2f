package ru.welsavia.channelone.tv1player.api.model

import ru.welsavia.channelone.tv1player.player.model.VideoType

/**
 * The player's remote config. Times are in milliseconds; a zero time means "use the default". The
 * config is used only while it is actual.
 */
data class RemoteConfig(
    val isActual: Boolean,
    val title: String?,
    val userAgent: String?,
    val apiFormat: ApiFormat?,
    val adsEngine: AdsSdkType?,
    val orbits: List<Orbit>?,
    val timeZoneApiUrl: String?,
    val defaultTimezone: String?,
    val apiUrl: String?,
    val apiUrls: List<String>?,
    val apiAdUrl: String?,
    val apiAdUrls: List<String>?,
    val apiSecureUrl: String?,
    val hlsSessionUrl: String?,
    val hlsSessionUrls: List<String>?,
    val proxyTypeIpList: List<String>?,
    val epgUrl: String?,
    val srcOrder: List<VideoType>?,
    val maxTriesForOneUrl: Int,
    val cacheTimeStream: Int?,
    val connectTimeout: Int,
    val readTimeout: Int,
    val isAutoPlaybackAfterResume: Boolean,
    val pauseRollDelay: Int,
    val isAdSendCookies: Boolean,
    val adfoxGetIdUrl: String?,
    val isUsingAdInjections: Boolean,
    val adInjectionScheduleUrl: String?,
    val adInjectionScheduleUrls: List<String>?,
    val scheduleRefreshPeriod: Int,
    val restrictionsApiUrl: String?,
    val restrictionsApiUrls: List<String>?,
    val restrictionsReplacementUrl: String?,
    val restrictionsRefreshPeriod: Long,
    val tracking: Tracking?,
    val isEnableTnsHeartbeatDuringAds: Boolean,
    val isShowDebugInfo: Boolean
)
