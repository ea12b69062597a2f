package ru.welsavia.channelone.tv1player.player.model

/**
 * The URLs that depend on the viewer's orbit (broadcast region).
 */
data class OrbitDependentlyDataSource(
    val adInjectionsScheduleUrl: String?,
    val adRestrictionsApiUrl: String?
)
