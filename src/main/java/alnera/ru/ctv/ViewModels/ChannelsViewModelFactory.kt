/*
 * Builds view models by reflection, passing the five values it holds to the constructor of
 * whatever ViewModel class the provider requests.
 */
package alnera.ru.ctv.ViewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.ProfileType
import alnera.ru.domain.epg.EpgUseCase
import alnera.ru.domain.playlist.PlaylistUseCase

class ChannelsViewModelFactory(
    val playlistUseCase: PlaylistUseCase,
    val epgUseCase: EpgUseCase,
    val presetsRepository: PresetsRepository,
    val favourites: Boolean,
    val profileType: ProfileType,
) : ViewModelProvider.Factory {

    /**
     * Looks up a public constructor taking exactly (PlaylistUseCase, EpgUseCase,
     * PresetsRepository, Boolean, ProfileType) in that order. Boolean::class.java is the primitive
     * boolean type, so the parameter must be a non-null Kotlin Boolean. A class without that
     * constructor makes getConstructor throw NoSuchMethodException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass
        .getConstructor(
            PlaylistUseCase::class.java,
            EpgUseCase::class.java,
            PresetsRepository::class.java,
            Boolean::class.java,
            ProfileType::class.java,
        )
        .newInstance(
            playlistUseCase,
            epgUseCase,
            presetsRepository,
            favourites,
            profileType,
        )

}
