package alnera.ru.domain.config

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import alnera.ru.domain.models.Data
import alnera.ru.domain.models.config.AdsData
import alnera.ru.domain.models.config.ConfigData
import alnera.ru.domain.models.config.PackData
import alnera.ru.domain.models.config.PaymentData
import alnera.ru.domain.requests.ConfigInterface
import alnera.ru.domain.requests.RequestInterface
import alnera.ru.domain.utils.ads.AdsDataManager
import io.reactivex.Flowable
import io.reactivex.Single
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.reactive.asFlow

class ConfigUseCase(
    val configRepository: ConfigRepository,
) {
    fun getConfigFlow(): Flowable<Data<ConfigData>> = configRepository.getConfigFlow()

    /** The stored settings once they are known (Empty when there are none). */
    fun getConfigOnce(): Single<Data<ConfigData>> = getConfigFlow().filter { it != Data.Loading }.firstOrError()

    fun loadInfo(requestInterface: RequestInterface<String>? = null) = configRepository.downloadInformation(requestInterface)

    /** Downloads and stores the client settings; the outcome goes to configInterface. */
    fun forceUpdateConfig(configInterface: ConfigInterface? = null) = configRepository.forceUpdateConfig(configInterface)

    fun updateConfigOnResume() = configRepository.updateConfigOnResume()

    /** The banners of the stored settings, as they change. */
    fun getBanners(): LiveData<ArrayList<AdsData>> = configRepository.getBanners().asFlow().map { ArrayList(it) }.asLiveData()

    /** Keeps adsDataManager filled with the stored pre-rolls and mid-rolls as they change. */
    fun getAdsData(adsDataManager: AdsDataManager) {
        configRepository.getTargetAds().subscribe({ adsDataManager.targetPrerolls = it }, {})
        configRepository.getDefaultAds().subscribe({ adsDataManager.defaultPrerolls = it }, {})
        configRepository.getAllMidrolls().subscribe({ adsDataManager.midrolls = it }, {})
    }

    fun getValvoroIntervalFlow(): Flowable<Long> = configRepository.getValvoroIntervalRequestInterval()

    fun getValvoroCacheTime(): Flowable<Long> = configRepository.getValvoroCacheTime()

    /** The subscription packs of the stored settings. */
    fun getPacksData(): Flowable<List<PackData>> = configRepository.getPacksData()

    fun getPaymentData(): LiveData<List<PaymentData>> = configRepository.getPaymentData()

    fun getYandexSdkUrl(): LiveData<String> = configRepository.getYandexSdkUrl()

    fun getSubscriptionEmail(): String = configRepository.getSubscriptionEmail()

    fun setSubscriptionEmail(email: String) = configRepository.setSubscriptionEmail(email)

    fun setMobilePriority(isMobile: Boolean) = configRepository.setMobilePriority(isMobile)
}
