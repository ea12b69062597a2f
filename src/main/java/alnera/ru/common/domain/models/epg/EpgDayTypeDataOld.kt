package alnera.ru.common.domain.models.epg

/**
 * A row of the older, flat programme guide: a day header or a programme.
 */
sealed interface EpgDayTypeDataOld

data class DayLayout(val day: DayData) : EpgDayTypeDataOld

data class EpgLayout(val epg: EpgData) : EpgDayTypeDataOld
