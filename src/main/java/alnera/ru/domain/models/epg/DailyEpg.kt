package alnera.ru.domain.models.epg

/**
 * Today's programmes of a channel and the position of the one on air (-1 when none is).
 */
data class DailyEpg(
    val epgList: List<EpgData>,
    val currentPosition: Int,
)
