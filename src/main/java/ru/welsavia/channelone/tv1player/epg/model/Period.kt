package ru.welsavia.channelone.tv1player.epg.model

/**
 * A programme's time span, as Unix timestamps. engTime is its end.
 */
data class Period(val startTime: Long, val engTime: Long) {
    companion object {
        fun emptyPeriod() = Period(0, 0)
    }
}
