/*
 * Reads cached EPG rows from the database as flows and filters them against each channel's cache
 * record. Each public query builds a DAO flow for a time window: all rows, rows from a start time,
 * the current day, or the current and next day. It then passes that flow through validateEpgCache,
 * which combines it with the channel's cache entry, the shared region flow and a force-validation
 * trigger from EpgRepositoryImpl. Rows get through only while the cached tz and region match the
 * request. Otherwise an empty list is emitted, and once per flow the channel is handed to
 * EpgRemoteSource.removeTimeoutAndQueue.
 */
package alnera.ru.common.data.repositories.epg

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

import alnera.ru.common.data.database.daos.epg.EpgCacheDao
import alnera.ru.common.data.database.daos.epg.EpgDao
import alnera.ru.common.data.database.entities.epg.EpgEntity
import alnera.ru.common.domain.models.epg.QueueChannelData
import alnera.ru.common.domain.models.epg.QueueNextEpgData
import alnera.ru.common.domain.utils.Logger
import alnera.ru.common.domain.utils.TimeUtil

class EpgLocalSource @Inject constructor(
    private val epgDao: EpgDao,
    private val epgCacheDao: EpgCacheDao,
    private val strategy: Strategy,
    private val timeStrategy: TimeUtil.TimeStrategy
) {

    fun getEpgList(queueChannelData: QueueChannelData): Flow<List<EpgEntity>> {
        return validateEpgCache(
            queueChannelData,
            epgDao.getEpgFlow(queueChannelData.id).catch { e ->
                Logger.e(javaClass.simpleName, "Ошибка epg: $e")
                // After a DAO error the flow emits one empty list and then completes, since catch
                // runs only once the upstream has stopped.
                emit(emptyList())
            }
        )
    }

    /**
     * Converts the request to queue data for the cache check, but queries rows from
     * timeStartNextEpg onward.
     */
    fun getEpgListByTime(queueArchiveChannelData: QueueNextEpgData): Flow<List<EpgEntity>> {
        return validateEpgCache(
            queueArchiveChannelData.toQueueData(),
            epgDao.getEpgFromTimeFlow(queueArchiveChannelData.id, queueArchiveChannelData.timeStartNextEpg)
        )
    }

    fun getDailyEpgList(queueChannelData: QueueChannelData): Flow<List<EpgEntity>> {
        return validateEpgCache(queueChannelData, getDailyEpgListByStrategy(queueChannelData, strategy))
    }

    private fun getDailyEpgListByStrategy(
        queueChannelData: QueueChannelData,
        strategy: Strategy
    ): Flow<List<EpgEntity>> {
        // The shared time offset is read once here, so the day window of the returned flow does
        // not move if the offset changes later.
        val currentDayStartTimestamp = TimeUtil.getCurrentDayStartTimestamp(EpgRepositoryImpl.timeDiffInMillis.value, queueChannelData.tz, timeStrategy)
        val currentDayEndTimestamp = TimeUtil.getCurrentDayEndTimestamp(EpgRepositoryImpl.timeDiffInMillis.value, queueChannelData.tz, timeStrategy)
        Logger.d(javaClass.simpleName, "timestart = $currentDayStartTimestamp")
        Logger.d(javaClass.simpleName, "timestop = $currentDayEndTimestamp")

        // The when covers both enum values, so adding a Strategy value requires a new branch here.
        return when (strategy) {
            Strategy.ALL -> epgDao.getDailyEpgFlow(queueChannelData.id, currentDayStartTimestamp, currentDayEndTimestamp)
            Strategy.CUT -> epgDao.getDailyEpgCut(queueChannelData.id, currentDayStartTimestamp, currentDayEndTimestamp)
        }
    }

    fun getCurrentAndNextDayEpgList(queueChannelData: QueueChannelData): Flow<List<EpgEntity>> {
        return validateEpgCache(queueChannelData, getCurrentAndNextDayEpgListByStrategy(queueChannelData, strategy))
    }

    private fun getCurrentAndNextDayEpgListByStrategy(
        queueChannelData: QueueChannelData,
        strategy: Strategy
    ): Flow<List<EpgEntity>> {
        val currentDayStartTimestamp = TimeUtil.getCurrentDayStartTimestamp(EpgRepositoryImpl.timeDiffInMillis.value, queueChannelData.tz, timeStrategy)
        val nextDayEndTimestamp = TimeUtil.getNextDayEndTimestamp(EpgRepositoryImpl.timeDiffInMillis.value, queueChannelData.tz, timeStrategy)
        // The window runs from the start of the current day to the end of the next day in the
        // channel's tz.
        return epgDao.getDailyEpgFlow(queueChannelData.id, currentDayStartTimestamp, nextDayEndTimestamp)
    }

    /**
     * Валидация текущего кеша программы по таймзоне и регионам
     * **/
    private fun validateEpgCache(
        queueChannelData: QueueChannelData,
        epgFlow: Flow<List<EpgEntity>>
    ): Flow<List<EpgEntity>> {
        Logger.d("EpgLocalSourceD", "validateEpgCache id: ${queueChannelData.id} tz: ${queueChannelData.tz}")
        var validateCount = 0 // Ensures the outdated cache is cleared only once
        // combine emits nothing until all four sources have emitted at least once. After that it
        // re-runs the block on any change. forceValidateTime is ignored inside the block and only
        // forces a re-check.
        return combine(
            epgCacheDao.getCacheFlow(queueChannelData.id).distinctUntilChanged(),
            epgFlow.distinctUntilChanged(),
            EpgRepositoryImpl.regionFlow,
            EpgRepositoryImpl.forceValidateTime
        ) { entity, epgList, region, _ ->
            val currentRegion = region ?: 0
            // The counter belongs to this call, so each returned flow triggers at most one
            // removal, however often it re-emits.
            if (validateCount == 0 && entity != null) {
                if (entity.tz != queueChannelData.tz || entity.region != currentRegion) {
                    validateCount++
                    Logger.d("EpgLocalSourceD", "clear id: ${queueChannelData.id} tz: ${queueChannelData.tz}")
                    removeChannelFromProhibitedList(queueChannelData, queueChannelData.tz)
                }
            }
            // For example, a cache entry with tz 3 for a request with tz 5 yields an empty list on
            // every emission until the cache entry is rewritten with tz 5. A missing entry also
            // yields an empty list.
            if (entity != null && entity.tz == queueChannelData.tz && entity.region == currentRegion) {
                epgList
            } else {
                emptyList()
            }
        }
    }

    /**
     * Passes the channel id and the given tz to EpgRemoteSource's shared removeTimeoutAndQueue.
     */
    fun removeChannelFromProhibitedList(queueChannelData: QueueChannelData, tz: Int) {
        EpgRemoteSource.removeTimeoutAndQueue(queueChannelData.id, tz)
    }

    /**
     * Clears the programme rows first and then the cache records. It must run in a coroutine.
     */
    suspend fun clearAll() {
        Logger.d("EpgLocalSourceD", "clearAll()")
        epgDao.clearAll()
        epgCacheDao.clearAll()
    }

    enum class Strategy {
        ALL, CUT
    }
}
