package alnera.ru.common.data.utils.epg

import alnera.ru.common.data.database.entities.epg.EpgEntity

/**
 * The programmes of one channel that replace its stored ones of the same EPG days.
 */
data class EpgBatchItem(
    val channelId: Long,
    val epgList: List<EpgEntity>,
    val dates: List<String>,
)
