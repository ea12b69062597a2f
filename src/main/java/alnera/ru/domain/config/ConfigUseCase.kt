package alnera.ru.domain.config

import alnera.ru.domain.models.Data
import alnera.ru.domain.models.config.ConfigData
import alnera.ru.domain.requests.RequestInterface
import io.reactivex.Flowable
import io.reactivex.Single

class ConfigUseCase(
    private val configRepository: ConfigRepository,
) {
    fun getConfigFlow(): Flowable<Data<ConfigData>> = configRepository.getConfigFlow()

    /** The stored settings once they are known (Empty when there are none). */
    fun getConfigOnce(): Single<Data<ConfigData>> = getConfigFlow().filter { it != Data.Loading }.firstOrError()

    fun loadInfo(requestInterface: RequestInterface<String>? = null) = configRepository.downloadInformation(requestInterface)
}
