package alnera.ru.common.domain.repositories

import alnera.ru.common.domain.models.epg.EpgData
import alnera.ru.common.domain.models.epg.EpgDayTypeData
import alnera.ru.common.domain.models.epg.PairEpgData
import alnera.ru.common.domain.models.epg.QueueChannelData
import kotlinx.coroutines.flow.Flow

/**
 * The programme guide of a channel, from the stored one; a channel whose stored guide is missing or
 * does not cover what is asked is queued for loading.
 */
interface EpgRepository {
    /** The programme on air and the next one. */
    fun getCurrentAndNextEpg(queueChannelData: QueueChannelData): Flow<PairEpgData>

    /** Today's programmes in the channel's time zone. */
    fun getDailyEpg(queueChannelData: QueueChannelData): Flow<List<EpgData>>

    /** The archive days and the days ahead, day by day. */
    fun getEpgDays(queueChannelData: QueueChannelData): Flow<List<EpgDayTypeData>>

    /** The partner's programmes of the channel (loaded apart when the server does not merge them). */
    fun getValvoroEpg(queueChannelData: QueueChannelData): Flow<List<EpgData>>

    suspend fun clearAll()
}
