/*
 * Gives a channel's programme guide as flows over the local source, mapped through EpgUtils with
 * the current clock difference and the channel's time zone. Each flow queues a remote load when
 * collection starts, and again whenever an emission is missing or invalid. The remote results are
 * written to the database, so they come back through the same local flows. The clock difference
 * and region are kept in companion state that the init block fills from ConfigRepository.
 */
package alnera.ru.common.data.repositories.epg

import alnera.ru.common.data.database.entities.epg.EpgEntity
import alnera.ru.common.data.utils.epg.EpgDuration
import alnera.ru.common.data.utils.epg.EpgUtils
import alnera.ru.common.data.utils.epg.mapToEpgDataList
import alnera.ru.common.data.utils.epg.mapToEpgLayoutData
import alnera.ru.common.domain.models.epg.EpgData
import alnera.ru.common.domain.models.epg.EpgDayTypeData
import alnera.ru.common.domain.models.epg.PairEpgData
import alnera.ru.common.domain.models.epg.QueueChannelData
import alnera.ru.common.domain.repositories.ConfigRepository
import alnera.ru.common.domain.repositories.EpgRepository
import alnera.ru.common.domain.utils.TimeUtil
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * The programme guide from the local source; what it lacks is queued on the remote source, whose
 * results reach the collectors through the database. With isMergeValvoro the server merges the
 * partner's programmes itself; isMuted (the app's mute mode) is not read here.
 */
class EpgRepositoryImpl @Inject constructor(
    private val localSource: EpgLocalSource,
    private val remoteSource: EpgRemoteSource,
    private val timeStrategy: TimeUtil.TimeStrategy,
    private val configRepository: ConfigRepository,
    private val valvoroSource: EpgValvoroSource,
    @Named("mute_mode") private val isMuted: Boolean,
    @Named("is_merge_valvoro") private val isMergeValvoro: Boolean,
) : EpgRepository {

    /**
     * Companion state belongs to the process, not to an instance, so every repository instance and
     * every reader shares it.
     */
    companion object {
        private val mutableTimeDiff = MutableStateFlow(0L)
        private val mutableForceValidateTime = MutableStateFlow(0L)

        /** Device clock minus server clock, in milliseconds, as the stored client settings give it. */
        val timeDiffInMillis: StateFlow<Long> = mutableTimeDiff

        /** The user's region; a cached guide of another region is not shown. */
        val regionFlow = MutableStateFlow<Int?>(null)

        /** Changes whenever the stored guides must be checked again (a load failed or came back empty). */
        val forceValidateTime: StateFlow<Long> = mutableForceValidateTime

        /**
         * The current time gives a new value on each call, since a StateFlow drops values equal to
         * the last one; two calls within the same millisecond count as one.
         */
        fun forceValidate() {
            mutableForceValidateTime.value = System.currentTimeMillis()
        }
    }

    init {
        // The region is set first because collect suspends for as long as the time-diff flow keeps
        // emitting. A missing region code becomes 0.
        CoroutineScope(Dispatchers.IO).launch {
            regionFlow.value = configRepository.getRegionCode() ?: 0
            configRepository.getTimeDiff().collect { mutableTimeDiff.value = it }
        }
    }

    /**
     * onStart queues a load before the first stored value is read, and onEach queues another for
     * every emission that has no programme on air, for example when the stored day has ended.
     */
    override fun getCurrentAndNextEpg(queueChannelData: QueueChannelData): Flow<PairEpgData> =
        localSource.getCurrentAndNextDayEpgList(queueChannelData)
            .map { epgList -> EpgUtils.getCurrentAndNextEpg(epgList, timeDiff(), queueChannelData.tz, timeStrategy, !queueChannelData.hasEpg, queueChannelData.dayArchive) }
            .onStart { load(queueChannelData, EpgDuration.CurrentAndNextDaily) }
            .onEach { if (it.currentProgram == null) load(queueChannelData, EpgDuration.CurrentAndNextDaily) }

    /**
     * Validity is checked on the stored entities before they are mapped, so an invalid list is
     * still emitted while a reload is queued.
     */
    override fun getDailyEpg(queueChannelData: QueueChannelData): Flow<List<EpgData>> =
        localSource.getDailyEpgList(queueChannelData)
            .onStart { load(queueChannelData, EpgDuration.Daily) }
            .onEach { if (!EpgUtils.isValidDailyEpg(it, timeDiff(), queueChannelData.tz, timeStrategy)) load(queueChannelData, EpgDuration.Daily) }
            .map { it.mapToEpgDataList(timeDiff(), queueChannelData.tz, timeStrategy, !queueChannelData.hasEpg, queueChannelData.dayArchive) }

    override fun getEpgDays(queueChannelData: QueueChannelData): Flow<List<EpgDayTypeData>> =
        localSource.getEpgList(queueChannelData)
            .onStart { load(queueChannelData, EpgDuration.Dynamic) }
            .onEach { if (!EpgUtils.isDaysValid(it, timeDiff(), queueChannelData.tz, queueChannelData.dayArchive, timeStrategy)) load(queueChannelData, EpgDuration.Dynamic) }
            .map { it.mapToEpgLayoutData(timeDiff(), queueChannelData.tz, timeStrategy, !queueChannelData.hasEpg, queueChannelData.dayArchive) }

    /**
     * When the server merges these programmes, nothing is loaded here and only the stored ones are
     * emitted.
     */
    override fun getValvoroEpg(queueChannelData: QueueChannelData): Flow<List<EpgData>> =
        valvoroSource.getValvoroEpg()
            .onStart { if (!isMergeValvoro) valvoroSource.loadEpg(queueChannelData) }
            .map { list: List<EpgEntity> -> list.mapToEpgDataList(timeDiff(), queueChannelData.tz, timeStrategy, false, queueChannelData.dayArchive) }

    /**
     * Remote state is cleared before the stored programmes are deleted.
     */
    override suspend fun clearAll() {
        remoteSource.clearAll()
        localSource.clearAll()
    }

    /**
     * Only enqueues the request and returns; the results arrive later through the local flows.
     */
    private suspend fun load(queueChannelData: QueueChannelData, epgDuration: EpgDuration) {
        remoteSource.addLoadingToQueue(queueChannelData, epgDuration)
    }

    /**
     * Read on each emission, so a new clock difference applies from the next emission on but does
     * not cause one itself.
     */
    private fun timeDiff() = timeDiffInMillis.value
}
