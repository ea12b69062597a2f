/*
 * Wraps one StandaloneAd from the ads library and adapts it to the app's TvisManager interface.
 * The constructor builds the ad from the factory's settings and starts two collectors in the
 * activity's lifecycle scope: one turns standalone state changes into pause-roll open and close
 * calls, the other forwards ad events to standaloneAdInterface. Most public setters pass values
 * straight to standaloneAd. TVIS works in a set order: initTvis builds a TVIS manager from each
 * advertising emission, setTvisListener supplies the listener, and runTvis starts it while TVIS is
 * allowed and the user has no subscription.
 */
package alnera.ru.ctv.Advert

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow

import alnera.ru.ctv.Advert.Vpaid.VpaidManager
import alnera.ru.ctv.Advert.pauseRoll.PauseRollData
import alnera.ru.ctv.Advert.tvis.TvisManager
import alnera.ru.ctv.Others.LogD
import alnera.ru.domain.models.playlist.ChannelData

import ru.alnera.ads.StandaloneAd
import ru.alnera.ads.StandaloneFactory
import ru.alnera.ads.TvisListener
import ru.alnera.ads.TvisManager as TvisManagerInternal
import ru.alnera.ads.events.StandaloneEvent
import ru.alnera.ads.events.typeslot.TypeSlotEvent
import ru.alnera.ads.models.Advertising
import ru.alnera.ads.models.tvisData.TvisSlotData
import ru.alnera.ads.slots.base.standalonestate.StandaloneState

import tv.alnera.hbb.FtsHelper

class AndroidAdsManager(factory: AndroidAdsFactory) : TvisManager {

    /**
     * Null when the factory has no activity; setInstallNskMute then does nothing.
     */
    private val context = factory.appCompatActivity?.applicationContext
    /**
     * Kept locally as well as passed to standaloneAd, because runTvis reads it to skip TVIS for
     * subscribers.
     */
    private var isSubscription = false

    /**
     * Starts true and is switched only by denyTvis and allowTvis; runTvis returns early while it
     * is false.
     */
    private var isTvisAllowed = true
    private var pauseRollData: PauseRollData? = null

    private val nskActivate = factory.nskActivate

    private val installTs = factory.installTs

    /**
     * Null until initTvis receives its first advertising emission, and always null if initTvis was
     * called muted. Every null-safe call below is then a no-op, and the query methods return
     * false.
     */
    private var tvisManager: TvisManagerInternal? = null
    private var tvisListener: TvisListener? = null
    /**
     * Set from outside; while it is null, state changes and events are dropped without effect.
     */
    var standaloneAdInterface: StandaloneAdInterface? = null

    /**
     * Channel ids that cannot be parsed as an Int, such as "abc" or a value beyond Int range, map
     * to 0 instead of throwing.
     */
    private fun getIdFromChannelData(channelData: ChannelData): Int {
        return try {
            channelData.id.toInt()
        } catch (e: Exception) {
            0
        }
    }

    fun setPauseRollData(pauserRollData: PauseRollData?) {
        this.pauseRollData = pauserRollData
    }

    fun isPauseRollAvailable(): Boolean {
        // Returns false when no pause-roll data is set or the data reports it is unavailable.
        return pauseRollData?.checkPauseRollAvailable() == true
    }

    /**
     * Held in a field so the same instance is registered with nskActivate in init.
     */
    private val observerDateActivateN = Observer<Long> { date ->
        setInstallNskMute(date)
    }

    /**
     * Mutes NSK when the app was installed before the activation date: installTs 100 with date 200
     * gives true, and 300 with 200 gives false.
     */
    private fun setInstallNskMute(date: Long) {
        if (context != null) {
            standaloneAd.setMuteNskDat(installTs() < date)
        }
    }

    private val standaloneAd: StandaloneAd

    private val standaloneState: SharedFlow<StandaloneState>

    /**
     * Both collectors and the observer below start only after standaloneAd and standaloneState are
     * assigned, so they never see uninitialized fields.
     */
    init {
        val standaloneFactory = StandaloneFactory(
            appCompatActivity = factory.appCompatActivity,
            adContainer = factory.adContainer,
            headers = factory.headers,
            adsLabel = factory.adsLabel,
            skipButton = factory.adsButton,
            urlString = "playlist.tv-service.example",
            installTs = factory.installTs,
            isMuteMode = factory.isMuteMode,
            circleAccelerationEnabled = true,
            activateStatus = factory.activateStatus,
            timeDiffFlow = factory.timeDiffFlow,
            externalExoPlayerFactory = factory.internalVideoFactory
        )

        // Optional factory values are applied only when present, so the library keeps its own
        // defaults otherwise.
        factory.lang?.let { standaloneFactory.setLanguage(it) }
        factory.applicationName?.let { standaloneFactory.setAppName(it) }
        factory.userTz?.let { standaloneFactory.setUserTz(it.toInt()) }

        factory.region?.let { standaloneFactory.setRegion(it.toInt()) }

        standaloneFactory.setShowDisableAdsButton(factory.showDisableAdsButton)
        standaloneAd = standaloneFactory.build()
        standaloneState = standaloneAd.standaloneStateFlow

        // Runs only when an activity exists and stops when its lifecycle scope is cancelled. A
        // pre-roll starting over an active main playlist opens the pause roll if data allows it,
        // and the channel player starting closes it.
        factory.appCompatActivity?.lifecycleScope?.launch {
            standaloneState.collect(object : FlowCollector<StandaloneState> {
                override suspend fun emit(value: StandaloneState) {
                    when (value) {
                        StandaloneState.StartedPreRollWithActiveMainPlaylist -> {
                            if (isPauseRollAvailable()) {
                                standaloneAdInterface?.openPauseRoll()
                            }
                        }

                        StandaloneState.ChannelPlayerStart -> {
                            standaloneAdInterface?.close()
                        }

                        else -> {}
                    }
                }
            })
        }

        // Forwards only the five listed event types to the interface; all other events are
        // ignored.
        factory.appCompatActivity?.lifecycleScope?.launch {
            standaloneAd.eventSharedFlow.collect(object : FlowCollector<StandaloneEvent> {
                override suspend fun emit(event: StandaloneEvent) {
                    when (event) {
                        is StandaloneEvent.CircleAdsFinish -> {
                            standaloneAdInterface?.closeCircleAdEvent()
                        }

                        is StandaloneEvent.CloseEvent -> {
                            standaloneAdInterface?.closeEvent(event)
                        }

                        is StandaloneEvent.RunValvoroWebBanner -> {
                            standaloneAdInterface?.runWebEvent(event)
                        }

                        is StandaloneEvent.CloseValvoroWebBanner -> {
                            standaloneAdInterface?.closeWebEvent(event)
                        }

                        is StandaloneEvent.OnCircleAdsEvent -> {
                            standaloneAdInterface?.openCircleEvent(event)
                        }

                        else -> {}
                    }
                }
            })
        }

        // Requires the factory's activity to be non-null, since the cast fails otherwise; it also
        // ties the observer to that activity's lifecycle.
        nskActivate.observe(factory.appCompatActivity as LifecycleOwner, observerDateActivateN)
    }

    fun setAdCategoryCode(adCategoryCode: String) {
        standaloneAd.setAdCategoryCode(adCategoryCode)
    }

    fun setVisibleBanners(visibility: Int) {
        standaloneAd.setVisibleBanners(visibility)
    }

    fun initBannersLogic(viewGroup : ViewGroup) {
        standaloneAd.initBannersLogic(viewGroup)
    }

    fun showAdsBanners(orientation: Int) {
        standaloneAd.showBanners(orientation)
    }

    fun setSubscription(isSubscription: Boolean) {
        this.isSubscription = isSubscription
        standaloneAd.setSubscription(isSubscription)
    }

    fun setLastQuality(quality: String) {
        standaloneAd.setLastQuality(quality)
    }

    fun setTvMode(isTvMode: Boolean) {
        standaloneAd.setTvMode(isTvMode)
    }

    fun setIsPremiumEnabled(isPremiumEnabled: Boolean) {
        standaloneAd.setIsPremiumEnabled(isPremiumEnabled)
    }

    fun setMuteMod(isMuteMode: Boolean) {
        standaloneAd.setMuteMode(isMuteMode)
    }

    fun isAutoPaused(isPaused: Boolean) {
        standaloneAd.setAutoPaused(isPaused)
    }

    fun setTimeDiff(timeDiff: Long) {
        standaloneAd.setTimeDiff(timeDiff)
    }

    fun setPlayerFts(playerFts: Long) {
        standaloneAd.setPlayerFts(playerFts)
    }

    /**
     * With no channel data, an error is logged and no roll is requested.
     */
    fun openRoll(typeSlotEvent: TypeSlotEvent, channelData: ChannelData?) {
        if (channelData == null) {
            LogD.e("ads_app_log", "Channel data is null")
            return
        }
        standaloneAd.openRollEvent(typeSlotEvent, getIdFromChannelData(channelData), channelData.streamTimeZone, channelData.ruName)
    }

    fun setMuteValvoro(isMuteValvoro: Boolean) {
        standaloneAd.setMuteValvoro(isMuteValvoro)
    }

    fun setManifest(manifest: Any?, playerPosition: Long) {
        standaloneAd.setManifest(manifest, playerPosition)
    }

    /**
     * Each roll type is closed with true; closeMidroll below calls the same library method with
     * its default argument instead.
     */
    fun forceCloseAds() {
        standaloneAd.closePreRoll(true)
        standaloneAd.closeMidRoll(true)
        standaloneAd.closePostRoll(true)
        standaloneAd.closeExitRoll(true)
        standaloneAd.closePauseRoll(true)
    }

    fun closeMidroll() {
        standaloneAd.closeMidRoll()
    }

    /**
     * Unlike openRoll, null channel data is skipped without logging.
     */
    fun tryToOpenMidrolls(isKids: Boolean, channelData: ChannelData?) {
        if (channelData != null) {
            standaloneAd.tryToOpenMidrolls(
                isKids,
                getIdFromChannelData(channelData),
                channelData.streamTimeZone,
                channelData.ruName
            )
        }

    }

    fun forceUpdateAds(region: Int?) {
        standaloneAd.forceUpdateAds(region)
    }

    fun isMidrollPlaying() : Boolean {
        return standaloneAd.isMidrollPlaying()
    }

    fun onValvoroEpgChange(channelId: Int, epgId: Long) {
        standaloneAd.onValvoroEpgChange(channelId, epgId)
    }

    fun getTvisPageUrl(context: Context, channelId: String) : String {
        return VpaidManager.getVpaidPageUrlByChannelId(context, channelId)
    }

    override fun denyTvis() {
        LogD.d("ctv_tvis", "deny tvis")
        isTvisAllowed = false
    }

    override fun allowTvis() {
        LogD.d("ctv_tvis", "allow tvis")
        isTvisAllowed = true
    }

    /**
     * When muted, no collector starts, so tvisManager stays null and later TVIS calls do nothing.
     * Each unmuted call starts another collector in the activity's scope.
     */
    override fun initTvis(appCompatActivity: AppCompatActivity, isMuted: Boolean) {
        LogD.d("ctv_tvis", "init tvis isMuted: $isMuted")

        if (isMuted) return

        appCompatActivity.lifecycleScope.launch {
            standaloneAd.advertisingFlow.collect(object : FlowCollector<Advertising> {
                override suspend fun emit(value: Advertising) {
                    // Each advertising emission replaces the manager with one built from the
                    // newest data. The previous one is disposed first.
                    tvisManager?.dispose()
                    tvisManager = TvisManagerInternal(
                        appCompatActivity,
                        value.advertising,
                        standaloneAd
                    )
                }
            })

        }
    }

    /**
     * Skipped while TVIS is denied or the user is subscribed. disposeTvis runs before start so
     * that anything the current manager shows is torn down first.
     */
    override fun runTvis(
        channelData: ChannelData,
        tvisContainer: FrameLayout,
        fragmentManager: FragmentManager,
        pageUrl: String,
        ftsHelper: FtsHelper
    ) {
        LogD.d("ctv_tvis", "${channelData.ruName} runs tvis $pageUrl")

        if (!isTvisAllowed || isSubscription) return

        disposeTvis()

        // The channel id is parsed here without the fallback to 0; a non-numeric id throws inside
        // the try, and that failure, like any other from start, is only logged.
        try {
            tvisManager?.start(
                tvisListener,
                tvisContainer,
                TvisSlotData(channelData.id.toInt(), channelData.ruName, channelData.streamTimeZone),
                fragmentManager,
                pageUrl,
                ftsHelper
            )
        } catch (e: Exception) {
            Log.e("ads_tvis", e.localizedMessage ?: "start TVIS exception")
        }
    }

    override fun isTvisShowing(): Boolean {
        LogD.d("ctv_tvis", "isTvisShowing = ${tvisManager?.isShowing()}")
        // A missing manager counts as not showing.
        return tvisManager?.isShowing() == true
    }

    override fun isTvisExpanded(): Boolean {
        LogD.d("ctv_tvis", "isTvisExpanded = ${tvisManager?.isExpanded()}")
        // A missing manager counts as not expanded.
        return tvisManager?.isExpanded() == true
    }

    override fun disposeTvis() {
        tvisManager?.dispose()
    }

    override fun setTvisListener(tvisListener: TvisListener) {
        LogD.d("ctv_tvis", "set tvis listener")
        // Stored only; it is passed to the TVIS manager on the next runTvis call.
        this@AndroidAdsManager.tvisListener = tvisListener
    }
}
