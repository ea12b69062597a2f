package alnera.ru.common.domain.models.epg

/**
 * One day of the programme guide with its programmes.
 */
data class EpgDayTypeData(
    val day: DayData,
    val epgList: List<EpgData>,
)
