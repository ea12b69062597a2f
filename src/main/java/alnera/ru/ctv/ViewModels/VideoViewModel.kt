package alnera.ru.ctv.ViewModels

import androidx.lifecycle.ViewModel

import alnera.ru.domain.epg.EpgUseCase
import alnera.ru.domain.models.playlist.ChannelData

/**
 * The player's data that its channel strips read: each channel's programme on air.
 */
class VideoViewModel(
    private val epgUseCase: EpgUseCase,
) : ViewModel() {
    fun getEpgFlow(channel: ChannelData): EpgUseCase.EpgFlow = epgUseCase.getEpgFlow(channel)
}
