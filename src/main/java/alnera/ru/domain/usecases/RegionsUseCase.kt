/*
 * Turns config data from ConfigUseCase into UserRegionData and stores the user's chosen region.
 * The output pairs the region saved in PresetsRepository with the config's region code and region
 * list. It can be read either as a stream or as a single value. The stream passes Empty and
 * Loading through unchanged, while the one-shot read reduces them to Empty.
 */
package alnera.ru.domain.usecases

import io.reactivex.Flowable
import io.reactivex.Single
import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.config.ConfigRepository
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.models.Data
import alnera.ru.domain.models.UserRegionData
import alnera.ru.domain.models.config.ConfigData

class RegionsUseCase(
    private val configRepository: ConfigRepository,
    private val presetsRepository: PresetsRepository,
    private val configUseCase: ConfigUseCase
) {

    fun getRegionsFlowable(): Flowable<Data<UserRegionData>> {
        return configUseCase.getConfigFlow()
            .map { data ->
                when (data) {
                    is Data.Info -> Data.Info(
                        UserRegionData(
                            region = presetsRepository.getUserRegion(),
                            regionName = data.item.region.code,
                            regions = data.item.regions
                        )
                    )

                    Data.Empty -> Data.Empty

                    Data.Loading -> Data.Loading

                }
            }
    }

    fun setUserRegion(region: Int, name: String): Boolean {
        // Regions of zero or below are treated as 0, so a request for -3 while 0 is stored saves
        // nothing and returns false.
        if (presetsRepository.getUserRegion() != (if (region <= 0) 0 else region)) {
            presetsRepository.saveUserRegion((if (region <= 0) 0 else region))
            presetsRepository.saveRegionName(name)
            presetsRepository.setUserIsNotIgnoreRegion()
            // The name, flags and playlist update are written only when the stored region actually
            // changes.
            presetsRepository.setUpdatePlaylist(true)
            return true
        }
        return false
    }

    fun getRegions(): Single<Data<UserRegionData>> {
        return configUseCase.getConfigOnce().map {
            if (it is Data.Info) {
                Data.Info(
                    UserRegionData(
                        region = presetsRepository.getUserRegion(),
                        regionName = it.item.region.code,
                        regions = it.item.regions
                    )
                )
            } else {
                // A Loading result from the one-shot config also ends up here as Empty.
                Data.Empty
            }
        }
    }
}
