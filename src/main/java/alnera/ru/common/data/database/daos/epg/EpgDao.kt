package alnera.ru.common.data.database.daos.epg

import alnera.ru.common.data.database.entities.epg.EpgEntity
import alnera.ru.common.data.utils.epg.EpgBatchItem
import kotlinx.coroutines.flow.Flow

interface EpgDao {
    fun getEpgFlow(channelId: Long): Flow<List<EpgEntity>>

    fun getEpgFromTimeFlow(channelId: Long, timeStart: Long): Flow<List<EpgEntity>>

    /** The programmes that overlap the day dayStart..dayEnd. */
    fun getDailyEpgFlow(channelId: Long, dayStart: Long, dayEnd: Long): Flow<List<EpgEntity>>

    /** The programmes that start within the day dayStart..dayEnd. */
    fun getDailyEpgCut(channelId: Long, dayStart: Long, dayEnd: Long): Flow<List<EpgEntity>>

    suspend fun insert(epgList: List<EpgEntity>)

    suspend fun deleteByDates(channelId: Long, dates: List<String>)

    suspend fun clearAll()

    /**
     * Each channel's programmes replace its stored ones of the same EPG days, all in one
     * transaction.
     */
    suspend fun batchInsertWithClearByDate(items: List<EpgBatchItem>) {
        items.forEach {
            deleteByDates(it.channelId, it.dates)
            insert(it.epgList)
        }
    }
}
