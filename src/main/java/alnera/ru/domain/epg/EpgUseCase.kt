package alnera.ru.domain.epg

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Flowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlowable

import alnera.ru.common.domain.repositories.EpgRepository
import alnera.ru.ctv.ui.utils.mapToQueueWithArchive
import alnera.ru.ctv.ui.utils.mapToQueueChannelData
import alnera.ru.domain.Screen
import alnera.ru.domain.models.epg.CurrentEpg
import alnera.ru.domain.models.epg.EpgData
import alnera.ru.domain.models.epg.EpgState
import alnera.ru.domain.models.playlist.ChannelData

/**
 * The programme guide of the legacy screens, from the programme guide repository.
 */
class EpgUseCase(
    private val epgRepository: EpgRepository,
) {
    /** Every programme of the channel's guide days, in time order, updated as they load. */
    fun getEpgFlowable(channel: ChannelData, screen: Screen): Flowable<List<EpgData>> =
        epgRepository.getEpgDays(channel.mapToQueueWithArchive())
            .map { days -> days.flatMap { it.epgList } }
            .asFlowable()

    /** The programme on air now, null when none of the list is. */
    fun getCurrentEpg(epgList: List<EpgData>): EpgData? {
        val now = System.currentTimeMillis()
        return epgList.firstOrNull { now >= it.timeStart && now < it.timeStop }
    }

    /** "HH:mm Title". */
    fun getProgramTimeWithTitle(epgData: EpgData): String = "${epgData.timeStartFormat} ${epgData.title}"

    fun getEpgFlow(channel: ChannelData): EpgFlow = EpgFlow(channel)

    /**
     * A channel's programme on air, from init() until destroy(); update() looks again (the
     * programme on air changes with the time).
     */
    inner class EpgFlow(private val channel: ChannelData) {
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private val currentEpg = MutableLiveData<CurrentEpg>()
        private var job: Job? = null

        fun init() {
            currentEpg.postValue(CurrentEpg(null, EpgState.LOADING))
            update()
        }

        fun update() {
            job?.cancel()
            job = scope.launch {
                epgRepository.getCurrentAndNextEpg(channel.mapToQueueChannelData()).collect {
                    currentEpg.postValue(CurrentEpg(it.currentProgram, EpgState.LOADED))
                }
            }
        }

        fun get(): LiveData<CurrentEpg> = currentEpg

        fun destroy() {
            job?.cancel()
        }
    }
}
