/*
 * Backs the main screen: most work goes to a MainUseCase built from the injected use cases, and
 * this class exposes its LiveData plus banners, region-dialog requests, kids-mode availability and
 * subscription and profile settings. mutableConfigUpdate and mutableRegionDialog are owned here
 * but handed to MainUseCase as mutable LiveData, the first at construction and the second in init
 * and setProfileType. Construction starts ads loading and a kids-channel subscription. onResume
 * and onPause report the resumed state. compositeDisposable is cleared by init and destroy, while
 * the kids subscription has its own container.
 */
package alnera.ru.ctv.ViewModels

import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import alnera.ru.domain.DataStatus
import alnera.ru.domain.MainUseCase
import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.ProfileType
import alnera.ru.domain.StatisticSingleton
import alnera.ru.domain.Trigger
import alnera.ru.domain.channel.ChannelUseCase
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.epg.EpgUseCase
import alnera.ru.domain.legacy.MigrationManager
import alnera.ru.domain.models.ConditionsData
import alnera.ru.domain.models.UserRegionData
import alnera.ru.domain.models.config.AdsData
import alnera.ru.domain.models.config.PaymentData
import alnera.ru.domain.nsk.NskUseCase
import alnera.ru.domain.playlist.PlaylistInfo
import alnera.ru.domain.playlist.PlaylistUseCase
import alnera.ru.domain.requests.RequestInterface
import alnera.ru.domain.utils.LogD
import alnera.ru.domain.utils.SingleEvent
import alnera.ru.domain.utils.ads.AdsDataManager
import alnera.ru.domain.utils.models.Configuration
import alnera.ru.domain.valvoro.ValvoroUseCase

class MainViewModel(
    private val playlistUseCase: PlaylistUseCase,
    private val configUseCase: ConfigUseCase,
    private val channelUseCase: ChannelUseCase,
    private val epgUseCase: EpgUseCase,
    private val valvoroUseCase: ValvoroUseCase,
    private val nskUseCase: NskUseCase,
    private val presetsRepository: PresetsRepository,
    private val migrationManager: MigrationManager,
    val conditionsData: ConditionsData,
    val configuration: Configuration,
    statisticSingleton: StatisticSingleton,
) : ViewModel() {

    /**
     * Kept apart from compositeDisposable so init and destroy leave the kids-mode subscription
     * running; it is cleared only in onCleared and when observeKidsModeAvailable resubscribes.
     */
    private var kidsCD: CompositeDisposable? = null

    private val mutableConfigUpdate = MutableLiveData<Boolean>()
    val configUpdate: LiveData<Boolean> = mutableConfigUpdate

    private val compositeDisposable = CompositeDisposable()

    /**
     * Built during construction, so it captures mutableConfigUpdate, which is declared above;
     * moving this declaration before that property would hand over a null reference.
     */
    private val allUseCase = MainUseCase(
        mutableConfigUpdate = mutableConfigUpdate,
        playlistUseCase = playlistUseCase,
        configUseCase = configUseCase,
        channelUseCase = channelUseCase,
        epgUseCase = epgUseCase,
        presetsRepository = presetsRepository,
        migrationManager = migrationManager,
        conditionsData = conditionsData,
        configuration = configuration,
        statisticSingleton = statisticSingleton,
    )

    /**
     * Requested once at construction and stored, so every observer gets this same LiveData object.
     */
    val bannersLiveData: LiveData<ArrayList<AdsData>> = configUseCase.getBanners()

    private val mutableRegionDialog = MutableLiveData<UserRegionData>()
    val regionDialog: LiveData<UserRegionData> = mutableRegionDialog

    val adsDataManager = AdsDataManager()

    /**
     * Properties initialize in declaration order, so this block runs before
     * mutableKidsModeAvailable and the properties after it exist. Nothing here may touch them,
     * not even from a callback on another thread.
     */
    init {
        configUseCase.getAdsData(adsDataManager)
    }

    private val mutableKidsModeAvailable = MutableLiveData(false)
    val kidsModeAvailable: LiveData<Boolean> = mutableKidsModeAvailable

    /**
     * Runs only after mutableKidsModeAvailable exists, since the subscription's io-thread
     * callbacks post to it.
     */
    init {
        observeKidsModeAvailable()
    }

    private val mutableNskActivate = MutableLiveData<Long>()
    val nskActivate: LiveData<Long> = mutableNskActivate

    fun getProfileType(): ProfileType = allUseCase.getProfileType()

    fun setProfileType(profileType: ProfileType) {
        // Re-initialises the use case for the new profile with no intent and without passing
        // needToMigrate, then revalidates the playlist including profiles.
        allUseCase.init(
            intent = null,
            mutableRegionDialog = mutableRegionDialog,
            profileType = profileType,
        )
        playlistUseCase.checkValidate(checkProfiles = true)
    }

    fun init(intent: Intent?) {
        allUseCase.init(
            intent = intent,
            mutableRegionDialog = mutableRegionDialog,
            needToMigrate = true,
        )
        // Clears only compositeDisposable; kidsCD and its subscription are kept.
        compositeDisposable.clear()
    }

    fun getChannelsLiveData(): LiveData<PlaylistInfo> = allUseCase.getChannels()

    fun getSubscriptionsLiveData(): LiveData<SingleEvent<Boolean>> = allUseCase.getSubscriptions()

    fun getPlaylistStatus(): LiveData<DataStatus> = allUseCase.getPlaylistStatus()

    fun reconnect() {
        allUseCase.updateConfig()
    }

    /**
     * Negates the stored flag: true while getShowPremiumShowCase returns false.
     */
    fun isAllowShowCasePremium() = !presetsRepository.getShowPremiumShowCase()

    fun showCasePremiumComplete() {
        presetsRepository.setShowPremiumShowCase()
    }

    fun deleteFavouriteChannel(channelId: String) {
        // The id arrives as text and toInt throws NumberFormatException on non-numeric input; for
        // example "12" becomes 12 but "abc" throws.
        playlistUseCase.deleteFavouriteChannel(channelId.toInt())
    }

    /**
     * Identical to loadInfo: both forward requestInterface, null by default, to
     * configUseCase.loadInfo.
     */
    fun downloadInformation(requestInterface: RequestInterface<String>? = null) {
        configUseCase.loadInfo(requestInterface)
    }

    fun loadInfo(requestInterface: RequestInterface<String>? = null) {
        configUseCase.loadInfo(requestInterface)
    }

    fun regionDialogWasShown() {
        allUseCase.regionDialogWasShown()
    }

    fun onPlayerFragmentRemoved() {
        // Clears the stored last channel for the DEFAULT profile only, whatever profile is active.
        presetsRepository.setLastChannelId(null, ProfileType.DEFAULT)
    }

    fun onResume() {
        allUseCase.setResumedState(true)
        // Revalidates the playlist, profiles included, every time the screen resumes.
        playlistUseCase.checkValidate(checkProfiles = true)
    }

    fun onPause() {
        allUseCase.setResumedState(false)
    }

    fun destroy() {
        compositeDisposable.clear()
    }

    override fun onCleared() {
        // destroy does not clear kidsCD, so the kids-mode subscription ends here.
        kidsCD?.clear()
        super.onCleared()
    }

    fun getShowInToast(): Boolean = presetsRepository.getShowInToast()

    fun setShowInToast() = presetsRepository.setShowInToast()

    fun updateUserRegion(code: Int, name: String) {
        allUseCase.updateUserRegion(code, name)
    }

    fun setAdv(advert: Boolean) {
        allUseCase.setAdv(advert = advert)
    }

    fun setHasSubscriptionCache(value: Boolean) {
        // Only a change from a cached true to false acts. It restores the mobile priority saved
        // before the subscription and downloads the playlist again before the new value is stored.
        // For example, cached true with value false reloads, while cached false with false, or any
        // true value, only stores. The check must precede setHasSubscriptionCache, which
        // overwrites the cached value.
        if (!value && isHasSubscriptionCache()) {
            LogD.d("subscription", "update playlist disable subscription")
            presetsRepository.setMobilePriority(presetsRepository.getMobilePriorityBeforeSub())
            allUseCase.downloadPlaylist()
        }
        allUseCase.setHasSubscriptionCache(value)
    }

    fun isHasSubscriptionCache(): Boolean = allUseCase.isHasSubscriptionCache()

    fun processNewIntent(intent: Intent?) {
        allUseCase.processIntent(intent)
    }

    fun getTrigger(id: Trigger): Boolean = presetsRepository.getTrigger(id)

    fun completeTrigger(id: Trigger) {
        presetsRepository.completeTrigger(id)
    }

    fun getValvoroInterval(): Flowable<Long> = configUseCase.getValvoroIntervalFlow()

    fun getValvoroCacheTime(): Flowable<Long> = configUseCase.getValvoroCacheTime()


    fun sendProfileIfNeeded() {
        allUseCase.sendProfileIfNeeded()
    }

    fun getPaymentData(): LiveData<List<PaymentData>> = allUseCase.getPaymentData()

    fun getYandexSdkUrl(): LiveData<String> = allUseCase.getYandexSdkUrl()

    private fun observeKidsModeAvailable() {
        // Clearing and replacing kidsCD means a repeated call keeps one subscription instead of
        // stacking them.
        kidsCD?.clear()
        kidsCD = CompositeDisposable()
        kidsCD?.add(
            playlistUseCase.isKidsChannelsAvailable()
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { isAvailable ->
                        mutableKidsModeAvailable.postValue(isAvailable)
                    },
                    {
                        // An error reports kids mode as unavailable; after an error the stream
                        // emits nothing more, so the value stays false.
                        mutableKidsModeAvailable.postValue(false)
                    },
                ),
        )
    }

    fun onVideoOpened() {}
}
