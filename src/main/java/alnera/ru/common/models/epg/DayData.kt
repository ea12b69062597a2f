/*
 * A day of the older programme guide: its title, start and end times, current flag and dayDiff.
 */
package alnera.ru.common.models.epg

data class DayData(
    val dayTitle: String,
    val timeStart: Long,
    val timeEnd: Long,
    val current: Boolean,
    val dayDiff: Int
)
