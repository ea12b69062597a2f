package alnera.ru.common.models.epg

/**
 * One day of the programme guide as the screens show it, with that day's programmes.
 */
data class EpgDayTypeData(
    val day: DayData,
    val epgData: List<EpgData>,
)
