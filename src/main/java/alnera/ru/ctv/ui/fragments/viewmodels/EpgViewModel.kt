package alnera.ru.ctv.ui.fragments.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.reactive.asFlow

import alnera.ru.common.domain.repositories.EpgRepository
import alnera.ru.common.domain.utils.DataState
import alnera.ru.common.models.epg.EpgDayTypeData
import alnera.ru.ctv.ui.utils.mapToQueueWithArchive
import alnera.ru.ctv.ui.utils.mapToScreenEpgDayTypeData
import alnera.ru.data.local.ChannelsDao
import alnera.ru.domain.models.playlist.ChannelData

/**
 * The programme guide screen's data: the channel as the stored playlist has it now, and its guide
 * days with their programmes.
 */
@HiltViewModel
class EpgViewModel @Inject constructor(
    private val epgRepository: EpgRepository,
    private val channelsDao: ChannelsDao,
) : ViewModel() {

    /** The stored channel of that id (the given one while the playlist has none). */
    fun getChannel(channel: ChannelData): LiveData<ChannelData?> =
        channelsDao.isChannelExistFlowable(channel.id).asFlow().map { it.firstOrNull() ?: channel }.asLiveData()

    /** Loading until the guide is known, then its days (archive days, today, days ahead). */
    fun getProgram(channel: ChannelData): LiveData<DataState<List<EpgDayTypeData>>> =
        epgRepository.getEpgDays(channel.mapToQueueWithArchive())
            .map<List<alnera.ru.common.domain.models.epg.EpgDayTypeData>, DataState<List<EpgDayTypeData>>> { days ->
                if (days.all { it.epgList.isEmpty() }) DataState.Loading else DataState.Data(days.map { it.mapToScreenEpgDayTypeData() })
            }
            .onStart { emit(DataState.Loading) }
            .asLiveData()
}
