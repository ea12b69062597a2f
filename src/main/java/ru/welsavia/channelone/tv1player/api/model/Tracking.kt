package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Statistics endpoints and heartbeat periods, in seconds.
 */
data class Tracking(
    @SerializedName("url")
    val url: String?,
    @SerializedName("tns_heartbeat_url")
    val tnsHeartbeatUrl: String?,
    @SerializedName("heartbeat_period")
    val heartbeatPeriodSec: Long?,
    @SerializedName("tns_heartbeat_period")
    val heartbeatTnsPeriodSec: Long?
)
