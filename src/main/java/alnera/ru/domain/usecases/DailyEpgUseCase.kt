/*
 * Streams a channel's programmes for the day into LiveData from a coroutine scope on IO. Each list
 * the repository emits is posted together with the index of the programme whose status is Current,
 * or -1 if none is.
 */
package alnera.ru.domain.usecases

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import alnera.ru.common.domain.models.epg.TimeStatus
import alnera.ru.common.domain.repositories.EpgRepository
import alnera.ru.ctv.ui.utils.mapToQueueWithArchive
import alnera.ru.domain.models.epg.DailyEpg
import alnera.ru.domain.models.playlist.ChannelData

/**
 * Today's programmes of a channel with the one on air, until destroy().
 */
class DailyEpgUseCase(
    private val epgRepository: EpgRepository,
) {
    /**
     * SupervisorJob keeps one failed collection from cancelling the others in the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun getDailyEpg(channel: ChannelData): LiveData<DailyEpg> {
        val liveData = MutableLiveData<DailyEpg>()
        scope.launch {
            // Each call starts its own collector, which runs until destroy.
            epgRepository.getDailyEpg(channel.mapToQueueWithArchive()).collect { list ->
                liveData.postValue(DailyEpg(list, list.indexOfFirst { it.timeStatus == TimeStatus.Current }))
            }
        }
        return liveData
    }

    fun destroy() {
        // Only the running collectors are cancelled; the scope's job stays active, so getDailyEpg
        // still works after destroy.
        scope.coroutineContext.cancelChildren()
    }
}
