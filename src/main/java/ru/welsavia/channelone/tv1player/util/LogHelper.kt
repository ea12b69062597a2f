package ru.welsavia.channelone.tv1player.util

import ru.welsavia.channelone.tv1player.api.model.AdInjection

object LogHelper {

    /**
     * Seconds from the stream time to the nearest injection that starts later, for the log.
     */
    fun nextAdStartsAfter(streamTimeSec: Double, adInjections: List<AdInjection>): String {
        val next = adInjections.map { it.adInjectionStartTimestamp }.filter { it > streamTimeSec }.minOrNull()
        return if (next == null) "no upcoming ad" else String.format(TimeUtils.LOCALE_RU, "%.0f s", next - streamTimeSec)
    }
}
