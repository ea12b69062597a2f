package alnera.ru.domain.epg

import io.reactivex.Flowable
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlowable

import alnera.ru.common.domain.repositories.EpgRepository
import alnera.ru.ctv.ui.utils.mapToQueueWithArchive
import alnera.ru.domain.Screen
import alnera.ru.domain.models.epg.EpgData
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
}
