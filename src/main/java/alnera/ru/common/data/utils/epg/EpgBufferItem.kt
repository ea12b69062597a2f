package alnera.ru.common.data.utils.epg

import alnera.ru.common.data.database.entities.epg.EpgCacheEntity
import alnera.ru.common.data.database.entities.epg.EpgEntity

/**
 * A loaded programme guide waiting to be written: its cache entry, programmes and EPG days.
 */
data class EpgBufferItem(
    val cacheEntity: EpgCacheEntity,
    val epgList: List<EpgEntity>,
    val dates: List<String>,
)
