package ru.welsavia.channelone.tv1player.api.model

/**
 * The URLs of the live stream chain for one orbit: single URLs are tried before their lists.
 */
data class LiveStreamApiDataSource(
    val apiFormat: ApiFormat?,
    val apiUrl: String?,
    val apiUrls: List<String>?,
    val apiHlsUrl: String?,
    val apiHlsUrls: List<String>?,
    val apiAdUrl: String?,
    val apiAdUrls: List<String>?,
    val proxyTypeUrls: List<String>?,
    val epgUrl: String?,
    val adInjectionsScheduleUrl: String?,
    val adRestrictionsApiUrl: String?
)
