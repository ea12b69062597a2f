package ru.welsavia.channelone.tv1player.api.model

/**
 * One broadcast region: the time zones it serves (none: the fallback orbit) and its own API URLs.
 */
data class Orbit(
    val name: String?,
    val timezones: List<String>?,
    val apiFormat: ApiFormat?,
    val apiUrl: String?,
    val hlsSessionUrl: String?,
    val apiAdUrl: String?,
    val proxyTypeUrls: List<String>?,
    val epgUrl: String?,
    val adInjectionsScheduleUrl: String?,
    val restrictionsApiUrl: String?
)
