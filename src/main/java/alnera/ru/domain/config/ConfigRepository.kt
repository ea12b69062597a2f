/*
 * Declares the contract through which the domain layer reads and refreshes configuration: the full
 * config object, ad, midroll and banner lists, payment and pack data, documents and assorted
 * settings. Results come in mixed shapes: RxJava Flowable and Single, coroutine Flow and suspend
 * calls, LiveData, and plain synchronous values. Callers must consume each member in its matching
 * style.
 */
package alnera.ru.domain.config

import androidx.lifecycle.LiveData
import com.google.gson.internal.LinkedTreeMap
import io.reactivex.Flowable
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow
import alnera.ru.domain.models.Data
import alnera.ru.domain.models.config.AdsBeatData
import alnera.ru.domain.models.config.AdsBeatGlobalData
import alnera.ru.domain.models.config.AdsChannelData
import alnera.ru.domain.models.config.AdsChannelsDefaultsData
import alnera.ru.domain.models.config.AdsData
import alnera.ru.domain.models.config.AdsTeletargetData
import alnera.ru.domain.models.config.ConfigData
import alnera.ru.domain.models.config.DocsData
import alnera.ru.domain.models.config.PackData
import alnera.ru.domain.models.config.PacksChannelData
import alnera.ru.domain.models.config.PaymentData
import alnera.ru.domain.models.config.TeleportData
import alnera.ru.domain.requests.ConfigInterface
import alnera.ru.domain.requests.RequestInterface

interface ConfigRepository {

    fun setMobilePriority(checked: Boolean)

    /**
     * The callback is optional and defaults to null, so callers may invoke this with no argument
     * and ignore the result.
     */
    fun downloadInformation(requestInterface: RequestInterface<String>? = null)

    /**
     * Deprecated in favour of getConfigFlow, whose items wrap ConfigData in the Data type instead
     * of emitting it bare.
     */
    @Deprecated("Use getConfigFlow instead this method!")
    fun getConfig(): Flowable<ConfigData>

    fun getConfigFlow(): Flowable<Data<ConfigData>>

    fun getConfigFromCache(): Flowable<ConfigData>

    fun getSubscriptionEmail(): String

    fun setSubscriptionEmail(email: String)

    fun getTargetAds(): Flowable<List<AdsData>>

    fun getBanners(): Flowable<List<AdsData>>

    fun getShareText(): String

    fun getDateActivateM(): Flow<Long>

    fun getDateActivateV(): Flow<Long>

    fun getNskActivate(): Flowable<Long>

    /**
     * Like downloadInformation, this takes an optional ConfigInterface callback that defaults to
     * null.
     */
    fun forceUpdateConfig(configInterface: ConfigInterface? = null)

    fun getDocsData(): Single<DocsData>

    fun getTargetMidrolls(): Flowable<List<AdsData>>

    fun getAllMidrolls(): Flowable<List<AdsData>>

    fun getDefaultAds(): Flowable<List<AdsData>>

    fun getTimeDiff(): Flow<Long>

    fun getLimeEventsUrl(): Flow<String>

    /**
     * This is a suspend function, so it can only be called from a coroutine or from another
     * suspend function.
     */
    suspend fun getBitrateList(): List<Int>

    /**
     * Stream form of getUserMinutes: it emits over time rather than once through a Single.
     */
    fun getUserMinutesFlowable(): Flowable<Int>

    fun getUserMinutes(): Single<Int>

    /**
     * Synchronous and nullable, so callers must handle a null result.
     */
    fun getDefaultCategory(): Int?

    fun getAdsBeatGlobalFlowable(): Flowable<AdsBeatGlobalData>

    fun getYandexSdkUrl(): LiveData<String>

    fun getEpgCategoryFlowable(): Flowable<List<Long>>

    fun getAdsBeatsFlowable(): Flowable<List<AdsBeatData>>

    fun getAdsTeletarget(): Flowable<List<AdsTeletargetData>>

    fun getHbbTeletarget(): Flowable<List<AdsData>>

    /**
     * The Single itself is nullable, so callers must null-check it before subscribing; getAdsBeat
     * below has the same shape.
     */
    fun getAdsBeatGlobal(): Single<AdsBeatGlobalData>?

    fun getAdsBeat(channelId: String): Single<AdsBeatData>?

    fun getPaymentData(): LiveData<List<PaymentData>>

    fun getPacksData(): Flowable<List<PackData>>

    /**
     * Coroutine Flow counterpart of getPacksData, with the same element type.
     */
    fun getPacksDataFlow(): Flow<List<PackData>>

    fun getChannelsByPackDataId(id: String): Flowable<List<PacksChannelData>>

    fun getAllWithTarget(): Flowable<List<AdsData>>

    /**
     * Returns Gson's LinkedTreeMap with String keys rather than a plain Map, so callers depend on
     * the Gson type.
     */
    fun getChannelsPatterns(): Flowable<LinkedTreeMap<String, AdsChannelData>>

    fun getValvoroIntervalRequestInterval(): Flowable<Long>

    fun getValvoroCacheTime(): Flowable<Long>

    fun isMidrollEnabledForChannelId(channelId: String): Flowable<Boolean>

    fun getTeleportData(): Flowable<List<TeleportData>>

    fun channelInMidRollChannels(channelId: String): Flow<Long>

    fun getDefaultChannelsPattern(): Flowable<AdsChannelsDefaultsData>

    fun updateConfigOnResume()
}
