/*
 * Builds TrackingInfo from the optional server Tracking config, turning a missing config or field
 * into an empty URL or a -1 period.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.Tracking

object TrackingConfigMapper {

    @JvmStatic
    fun mapConfigToInfo(tracking: Tracking?) = TrackingInfo(
        trackerUrl = tracking?.url ?: "",
        tnsHeartbeatUrl = tracking?.tnsHeartbeatUrl ?: "",
        heartbeatPeriodSec = tracking?.heartbeatPeriodSec ?: -1L,
        heartbeatTnsPeriodSec = tracking?.heartbeatTnsPeriodSec ?: -1L
    )
}
