package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * Statistics endpoints (empty: not sent) and heartbeat periods in seconds (-1: default).
 */
data class TrackingInfo(
    val trackerUrl: String,
    val tnsHeartbeatUrl: String,
    val heartbeatPeriodSec: Long,
    val heartbeatTnsPeriodSec: Long
)
