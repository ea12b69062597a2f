package alnera.ru.common.domain.models.epg

/**
 * One EPG day in the channel's time zone: its title, bounds in milliseconds, and whether it is
 * today.
 */
data class DayData(
    val dateTitle: String,
    val timeStart: Long,
    val timeEnd: Long,
    val isToday: Boolean,
    val dayDiff: Int,
)
