/*
 * Wraps a MainAdsManager for a host activity. The constructor inflates the ad layout, attaches its
 * video container to the supplied ad container, builds the repository and the manager, and starts
 * coroutines that pass the manager's state and event flows outward and feed advertising values
 * into the manager. Host lifecycle events are routed to the manager's start, resume, pause and
 * release, and ON_DESTROY also cancels the coroutine scope. Most setters write shared settings in
 * AdsTuning, AdsUrlTools or SharedPref rather than instance fields. Opening a roll runs a
 * background check first and then opens the slot on the main thread, while each close method
 * passes an idle slot event.
 */
package ru.alnera.ads

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import alnera.ru.android_ads.R

import ru.alnera.ads.enums.Lmt
import ru.alnera.ads.events.StandaloneEvent
import ru.alnera.ads.events.typeslot.PropertySlotEvent
import ru.alnera.ads.events.typeslot.TypeSlotEvent
import ru.alnera.ads.interfaces.AdPanel
import ru.alnera.ads.models.Advertising
import ru.alnera.ads.models.DataSlot
import ru.alnera.ads.slots.MainAdsManager
import ru.alnera.ads.slots.base.standalonestate.StandaloneState
import ru.alnera.ads.utils.AdsTuning
import ru.alnera.ads.utils.AdsUrlTools
import ru.alnera.ads.utils.AdvertisingTool
import ru.alnera.ads.utils.LangStat
import ru.alnera.ads.utils.SharedPref

/**
 * Every dependency comes from the factory, and the internal constructor means only code in this
 * module can create instances.
 */
class StandaloneAd internal constructor(standaloneFactory: StandaloneFactory) : AdPanel {

    private val appCompatActivity = standaloneFactory.appCompatActivity
    /**
     * Internal, so other classes in the module can reach it. setAutoPaused and onValvoroEpgChange
     * call it directly without going through mainAdsManager.
     */
    internal val repositoryManager = RepositoryManager(
        appCompatActivity = appCompatActivity,
        headers = standaloneFactory.headers,
        userTimeZone = standaloneFactory.userTimeZone,
        mainDomain = standaloneFactory.mainDomain,
        region = standaloneFactory.region,
        installTs = standaloneFactory.installTs,
        valvoroEnabled = standaloneFactory.valvoroEnabled,
        activateStatus = standaloneFactory.activateStatus,
        timeDiffFlow = standaloneFactory.timeDiffFlow
    )
    private val placeAdContainer = standaloneFactory.adContainer
    /**
     * SupervisorJob keeps one failed collector from cancelling the others. The IO dispatcher runs
     * these coroutines off the main thread, which is why openRollEvent switches to Main before
     * opening a slot.
     */
    private val adScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * With no replay, values emitted while nobody collects are lost. The 64-slot buffer lets emit
     * return without suspending while subscribers lag, until 64 values are waiting.
     */
    private val _eventSharedFlow: MutableSharedFlow<StandaloneEvent> = MutableSharedFlow(extraBufferCapacity = 64)
    val eventSharedFlow = _eventSharedFlow.asSharedFlow()

    /**
     * Inflated with a null parent, so the root is not attached anywhere. When the activity is
     * null, both this view and videoAdContainer are null.
     */
    private val rootAdContainer: View? =
        appCompatActivity?.layoutInflater?.inflate(R.layout.ads_containers, null)
    private val videoAdContainer =
        rootAdContainer?.findViewById<RelativeLayout>(R.id.video_ad_container)

    private val _standaloneStateFlow = MutableSharedFlow<StandaloneState>(extraBufferCapacity = 64)
    val standaloneStateFlow = _standaloneStateFlow.asSharedFlow()

    private val advertisingTool = AdvertisingTool()

    val advertisingFlow = advertisingTool.advertisingFlow

    private val mainAdsManager: MainAdsManager

    fun isMidrollPlaying() = mainAdsManager.isMidrollPlaying()

    init {
        // Written first in init, before the manager is constructed and before any collector
        // starts.
        AdsTuning.activateStatus = standaloneFactory.activateStatus

        // The session is generated before installAdvertising runs at the end of init.
        advertisingTool.generateSession()

        placeAdContainer.addView(videoAdContainer)
        // Reassigning the params, rather than only changing them in place, makes the view request
        // a new layout so that filling the parent takes effect.
        videoAdContainer?.layoutParams = videoAdContainer?.layoutParams?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        mainAdsManager = MainAdsManager(
            appCompatActivity,
            repositoryManager,
            standaloneFactory.language,
            standaloneFactory.appName,
            videoAdContainer,
            placeAdContainer,
            standaloneFactory.adsLabel,
            standaloneFactory.adsButton,
            standaloneFactory.showDisableAdsButton,
            standaloneFactory.internalVideoFactory
        )
        // forward the manager's state, advertising id and events
        adScope.launch { mainAdsManager.standaloneStateFlow.collect { _standaloneStateFlow.emit(it) } }
        // Launched before installAdvertising is called at the end of init. Every advertising value
        // is passed on to the manager.
        adScope.launch { advertisingFlow.collect { mainAdsManager.setAdvertising(it) } }
        adScope.launch { mainAdsManager.eventSharedFlow.collect { _eventSharedFlow.emit(it) } }

        // Registered only after mainAdsManager is assigned, because the observer calls into it.
        observeLifecycle()

        advertisingTool.installAdvertising(appCompatActivity)
    }

    /**
     * The flag is saved first. A true value closes every roll type without forcing and hides the
     * banners. A false value only saves the flag and does not reopen anything.
     */
    fun setSubscription(isSubscription: Boolean) {
        appCompatActivity?.let { SharedPref.saveSubscription(it, isSubscription) }
        if (isSubscription) {
            closePostRoll(false)
            closeMidRoll(false)
            closePreRoll(false)
            closePauseRoll(false)
            closeExitRoll(false)
            setVisibleBanners(View.GONE)
        }
    }

    /**
     * Does nothing when there is no activity.
     */
    fun setLastQuality(quality: String) {
        appCompatActivity?.let { SharedPref.saveLastQuality(it, quality) }
    }

    fun setAdCategoryCode(adCategoryCode: String) {
        AdsUrlTools.adCategoryCode = adCategoryCode
    }

    fun setTvMode(isTvMode: Boolean) {
        AdsTuning.tvMode = isTvMode
    }

    fun setIsPremiumEnabled(isPremiumEnabled: Boolean) {
        AdsTuning.premiumEnabled = isPremiumEnabled
    }

    fun setLangStat(language: LangStat) {
        AdsTuning.language = language
    }

    fun setMuteMode(isMuteMode: Boolean) {
        AdsTuning.muteMode = isMuteMode
    }

    fun setAutoPaused(isPaused: Boolean) {
        val oldValueMute = AdsTuning.isMuteValvoro
        AdsTuning.autoPaused = isPaused
        // isMuteValvoro is read before and after autoPaused changes, so ads are refetched only
        // when setting autoPaused also flips the isMuteValvoro that AdsTuning reports.
        if (oldValueMute != AdsTuning.isMuteValvoro) {
            // Calls the repository directly with a null region. forceUpdateAds on this class goes
            // through mainAdsManager instead.
            repositoryManager.forceUpdateAds(null)
        }
    }

    fun setMuteValvoro(isMuteValvoro: Boolean) {
        AdsTuning.isMuteValvoro = isMuteValvoro
    }

    fun setMuteNskDat(isMuteNsk: Boolean) {
        AdsTuning.muteNsk = isMuteNsk
    }

    fun setPlayerFts(playerFts: Long) {
        AdsTuning.playerFts = playerFts
    }

    fun setTimeDiff(timeDiff: Long) {
        AdsTuning.timeDiff = timeDiff
    }
    // you must call these functions to use banner with time update
    // call this for set container with banner with banner size
    fun initBannersLogic(viewGroup: ViewGroup) {
        mainAdsManager.initBannersLogic(viewGroup)
    }
    // use this function each time when view size is changed (rotated)
    // to show banners and change banner size
    fun showBanners(orientation: Int) {
        mainAdsManager.showBanners(orientation)
    }
    // call this to change visibility
    fun setVisibleBanners(visibility: Int) {
        mainAdsManager.setVisibleBanners(visibility)
    }

    private fun observeLifecycle() {
        // With a null activity no observer is added, so lifecycle events never reach the manager
        // and the host must call pause, resume and release itself.
        appCompatActivity?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> { }
                Lifecycle.Event.ON_START -> mainAdsManager.onStart()
                Lifecycle.Event.ON_RESUME -> resume()
                Lifecycle.Event.ON_PAUSE -> pause()
                Lifecycle.Event.ON_STOP -> { }
                Lifecycle.Event.ON_DESTROY -> release()
                Lifecycle.Event.ON_ANY -> { }
            }
        })
    }

    /**
     * Cancelling adScope stops all three relays and any openRollEvent coroutine that has not
     * finished. After this call the public flows receive no more values from this instance.
     */
    fun release() {
        mainAdsManager.release()
        adScope.cancel()
    }

    fun pause() {
        mainAdsManager.pause()
    }

    fun resume() {
        mainAdsManager.resume()
    }

    fun setManifest(manifest: Any?, playerPosition: Long) {
        mainAdsManager.setManifest(manifest, playerPosition)
    }

    fun forceUpdateAds(region: Int?) {
        mainAdsManager.forceUpdateAds(region)
    }

    fun onValvoroEpgChange(channelId: Int, epgId: Long) {
        repositoryManager.onValvoroEpgChange(channelId, epgId)
    }

    /**
     * Does nothing when the activity is null. Otherwise the channel check runs on IO, and the slot
     * is then opened on the main thread.
     */
    override fun openRollEvent(
        typeSlotEvent: TypeSlotEvent,
        channelId: Int,
        channelTz: Int,
        channelName: String
    ) {
        appCompatActivity?.let {
            adScope.launch {
                val isNeedSend = mainAdsManager.isNeedSendValvoroOnChannel(channelId)
                withContext(Dispatchers.Main) {
                    val propertySlotEvent = typeSlotEvent.propertySlotEvent
                    // Monitoring is requested only when the channel check passes and the slot is
                    // not an archive one. For example, isNeedSend true with ARCHIVE_SLOT gives
                    // false, and isNeedSend true with any other property gives true.
                    val isSendToMonitoring = (isNeedSend
                            && typeSlotEvent.propertySlotEvent != PropertySlotEvent.ARCHIVE_SLOT)
                    mainAdsManager.openSlot(
                        typeSlotEvent,
                        DataSlot(
                            propertySlotEvent,
                            channelId,
                            channelName,
                            channelTz,
                            isSendToMonitoring
                        )
                    )
                }
            }
        }
    }

    /**
     * Unlike the other close methods, this one also resets currentDataSlot to an idle DataSlot
     * before closing, so later reads of the manager's current slot see the idle state.
     */
    override fun closeMidRoll(isForceClose: Boolean) {
        mainAdsManager.currentDataSlot = DataSlot(PropertySlotEvent.IDLE_SLOT)
        mainAdsManager.closeSlot(TypeSlotEvent.MidRoll(PropertySlotEvent.IDLE_SLOT), false, false, isForceClose = isForceClose)
    }

    /**
     * Passes straight through to the manager. Unlike openRollEvent, there is no activity check and
     * no thread switch.
     */
    fun tryToOpenMidrolls(isKids: Boolean, channelId: Int, channelTz: Int, channelName: String) {
        mainAdsManager.tryToOpenMidrolls(
            isKids,
            channelId,
            channelTz,
            channelName
        )
    }

    /**
     * Each close method passes a slot type with IDLE_SLOT, false for both positional flags, and
     * only forwards the caller's isForceClose.
     */
    override fun closePreRoll(isForceClose: Boolean) {
        mainAdsManager.closeSlot(TypeSlotEvent.PreRoll(PropertySlotEvent.IDLE_SLOT), false, false, isForceClose = isForceClose)
    }

    override fun closePostRoll(isForceClose: Boolean) {
        mainAdsManager.closeSlot(TypeSlotEvent.PostRoll(PropertySlotEvent.IDLE_SLOT), false, false, isForceClose = isForceClose)
    }

    override fun closeExitRoll(isForceClose: Boolean) {
        mainAdsManager.closeSlot(TypeSlotEvent.ExitRoll(PropertySlotEvent.IDLE_SLOT), false, false, isForceClose = isForceClose)
    }

    override fun closePauseRoll(isForceClose: Boolean) {
        mainAdsManager.closeSlot(TypeSlotEvent.PauseRoll(PropertySlotEvent.IDLE_SLOT), false, false, isForceClose = isForceClose)
    }

    companion object {
        /**
         * Held in the companion, so one mutable value is shared by every StandaloneAd instance and
         * by any code that reassigns it.
         */
        var advertising = Advertising("00000000-0000-0000-0000-000000000000", Lmt.RANDOM)
    }
}
