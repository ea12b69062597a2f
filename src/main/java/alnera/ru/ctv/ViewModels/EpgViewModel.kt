/*
 * Holds the program guide of one channel at a time and tracks which entry is airing now. loadEpg
 * drops any earlier subscription, empties both LiveData values, starts the timer and subscribes to
 * the channel's EPG stream. Each emission replaces the list and recomputes the current index.
 * onTick, the TimerInterface callback this instance hands to EpgTimer, re-derives the index from
 * the last list as time passes. onScreenDestroyed ends the stream, the timer and the daily EPG use
 * case.
 */
package alnera.ru.ctv.ViewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import alnera.ru.ctv.Advert.ValvoroAds.AdsModuleManager
import alnera.ru.ctv.VideoPlayer.Utils.EpgTimer
import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.Screen
import alnera.ru.domain.epg.EpgUseCase
import alnera.ru.domain.models.epg.DailyEpg
import alnera.ru.domain.models.epg.EpgData
import alnera.ru.domain.models.playlist.ChannelData
import alnera.ru.domain.usecases.DailyEpgUseCase
import alnera.ru.domain.utils.timer.TimerInterface

class EpgViewModel(
    val presetsRepository: PresetsRepository,
    val epgUseCase: EpgUseCase,
    val adsModuleManager: AdsModuleManager,
    private val dailyEpgUseCase: DailyEpgUseCase,
) : ViewModel(), TimerInterface {

    val program = MutableLiveData<List<EpgData>>(emptyList())
    /**
     * Index into program of the entry getCurrentEpg picks; null until one is found, and left
     * unchanged when none matches.
     */
    val currentPosition = MutableLiveData<Int?>(null)

    private val epgTimer = EpgTimer(this)
    private val compositeDisposable = CompositeDisposable()

    fun loadEpg(channel: ChannelData) {
        // Disposing the previous channel's subscription first keeps its late emissions from
        // overwriting the new channel's list.
        compositeDisposable.clear()

        program.postValue(emptyList())
        currentPosition.postValue(null)

        epgTimer.run()

        compositeDisposable.add(
            epgUseCase.getEpgFlowable(channel, Screen.PLAYER_EPG)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe { epgList ->
                    updateEpg(epgList)
                },
        )
    }

    private fun updateEpg(epgList: List<EpgData>) {
        program.postValue(epgList)

        val currentEpg = epgUseCase.getCurrentEpg(epgList = epgList)
        if (currentEpg != null) {
            // indexOf compares with equals, so when equal entries repeat, the first position is
            // posted.
            currentPosition.postValue(epgList.indexOf(currentEpg))
        }
    }

    override fun onTick() {
        // Reads the last delivered list; postValue applies later on the main thread, so just after
        // loadEpg this can still be the previous list.
        val epgList = program.value ?: return
        val currentEpg = epgUseCase.getCurrentEpg(epgList = epgList)

        if (currentEpg != null) {
            currentPosition.postValue(epgList.indexOf(currentEpg))
        }
    }

    fun getProgramTimeWithTitle(epgData: EpgData): String = epgUseCase.getProgramTimeWithTitle(epgData = epgData)

    fun onScreenDestroyed() {
        dailyEpgUseCase.destroy()
        compositeDisposable.clear()
        epgTimer.stop()
    }

    fun getDailyEpg(channel: ChannelData): LiveData<DailyEpg> = dailyEpgUseCase.getDailyEpg(channel)
}
