/*
 * Runs an overlay ad slot in a given container. start checks AdsTuning.isMuteValvoro and WebView
 * availability, then builds an Hbb player with a transparent background. It then stores the slot
 * data and fetches blocks for the channel on an IO coroutine, and loads the first block's URL on
 * the main thread. The anonymous VpaidListener reports player events to TvisReporter and forwards
 * show, close, expand and error to the TvisListener on the main thread. After a stop, a load
 * error, no banner or a show error, it calls startLoading(true) again. dispose cancels the fetch,
 * detaches the listener, stops the player and clears the blocks, after which startLoading does
 * nothing.
 */
package ru.alnera.ads

import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.alnera.ads.models.tvisData.TvisBlock
import ru.alnera.ads.models.tvisData.TvisSlotData
import ru.alnera.ads.slots.tvisroll.TvisRollManager
import ru.alnera.ads.statistic.TvisReporter
import ru.alnera.ads.utils.AdsLogger
import ru.alnera.ads.utils.AdsTuning
import ru.alnera.ads.utils.WebViewValidator
import tv.alnera.hbb.FtsHelper
import tv.alnera.hbb.Hbb
import tv.alnera.hbb.listeners.VpaidListener
import tv.alnera.hbb.player.PlayerConfig

internal class TvisManager(
    private val appCompatActivity: AppCompatActivity,
    private val idfa: String,
    private val standaloneAd: StandaloneAd
) {

    /**
     * Read through standaloneAd on each access rather than captured once.
     */
    private val repositoryManager: RepositoryManager get() = standaloneAd.repositoryManager

    /**
     * Null until start passes its checks; every use goes through ?., so calls made before that do
     * nothing.
     */
    private var hbb: Hbb? = null

    private var tvisRollManager: TvisRollManager? = null
    /**
     * Kept so dispose can cancel a fetch that is still running.
     */
    private var tvisRollJob: Job? = null
    /**
     * Only the first element is ever loaded; null after dispose, which makes startLoading a no-op.
     */
    private var tvisBlocks: List<TvisBlock>? = null
    private var tvisListener: TvisListener? = null

    /**
     * Passed to the TvisReporter calls so each reported event refers to this slot.
     */
    private var tvisSlotData: TvisSlotData? = null
    /**
     * Lets player callbacks post listener and player work onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Must run before the fetch coroutine reads tvisRollManager, which start ensures by calling it
     * first; "#00000000" is a fully transparent ARGB colour.
     */
    @Throws(ClassNotFoundException::class)
    private fun initHbb(
        tvisContainer: FrameLayout,
        fragmentManager: FragmentManager,
        pageUrl: String,
        ftsHelper: FtsHelper
    ) {
        hbb = Hbb.Builder(appCompatActivity, idfa)
            .fragmentManager(fragmentManager)
            .frameLayout(tvisContainer.id)
            .playerConfig(
                PlayerConfig.Builder()
                    .pageUrl(pageUrl)
                    .backgroundColor("#00000000")
                    .build()
            )
            .setTvis(true)
            .setTvMode(false)
            .setFtsHelper(ftsHelper)
            .build()
        // Attached right after building, before any load, so early player events reach the
        // listener.
        hbb?.setVpaidListener(vpaidListener)
        tvisRollManager = TvisRollManager(repositoryManager)
    }

    val isExpanded: Boolean get() = hbb?.isExpanded() == true

    val isShowing: Boolean get() = hbb?.isShowing() == true

    /**
     * Every step tolerates null, so repeated calls are harmless; hbb itself stays assigned, so
     * later listener callbacks already queued can still reach it.
     */
    fun dispose() {
        tvisRollJob?.cancel()
        hbb?.setVpaidListener(null)
        hbb?.stop(true)
        tvisBlocks = null
    }

    /**
     * Returns silently when muted or when no WebView exists; throws only for a null listener, and
     * only after both fields are stored.
     */
    @Throws(NullPointerException::class, ClassNotFoundException::class)
    fun start(
        tvisListener: TvisListener?, tvisContainer: FrameLayout,
        tvisSlotData: TvisSlotData, fragmentManager: FragmentManager,
        pageUrl: String, ftsHelper: FtsHelper
    ) {
        if (AdsTuning.isMuteValvoro) return
        if (
            !WebViewValidator.isWebViewAvailable(appCompatActivity.applicationContext)
        ) return

        this.tvisListener = tvisListener
        this.tvisSlotData = tvisSlotData

        when (tvisListener) {
            null -> throw NullPointerException("Unable to show TVIS without its listener")
            else -> {
                initHbb(tvisContainer, fragmentManager, pageUrl, ftsHelper)
                // An unscoped coroutine whose only handle is tvisRollJob.
                tvisRollJob = CoroutineScope(Dispatchers.IO).launch {
                    repositoryManager.setDataSlot(tvisSlotData)
                    val rollManager = tvisRollManager
                    if (rollManager == null) {
                        // Even after dispose, control continues to startLoading, which then finds
                        // no blocks and stops.
                        dispose()
                    } else {
                        val blocks = rollManager.getTvisForChannel()
                        if (blocks != null) {
                            // For an empty list, tvisBlocks ends up empty, so firstOrNull in
                            // startLoading yields null and nothing loads.
                            if (blocks.isEmpty()) dispose()
                            tvisBlocks = blocks
                        } else {
                            dispose()
                        }
                    }

                    // Player calls are made from the main thread.
                    withContext(Dispatchers.Main) {
                        startLoading()
                    }
                }
            }
        }
    }

    /**
     * delayedRequest is false for the first load from start and true for every reload triggered by
     * the listener; it is handed to hbb.load.
     */
    private fun startLoading(delayedRequest: Boolean = false) {
        if (AdsTuning.isMuteValvoro) return
        tvisBlocks?.firstOrNull()?.let { block ->
            AdsLogger.e("ads_tvis", block.tvisUrl)

            // A blank URL such as "" or "   " ends the slot: dispose clears the blocks, so later
            // reloads find nothing.
            if (block.tvisUrl.isBlank()) {
                dispose()
                hbb?.stop(true)
                AdsLogger.d(
                    "ads_tvis", "tvis url is blank: {${block.tvisUrl}}"
                )
                AdsLogger.d(
                    "ads_tvis",
                    "tvis url is empty for ${block.tvisId}, stop and dispose"
                )
                return@let
            }
            try {
                // The current creative is stopped before the player is pointed at the block's URL.
                hbb?.stop(true).apply {
                    hbb?.setUrl(block.tvisUrl)
                    hbb?.load(delayedRequest, true)
                }
                AdsLogger.d(
                    "ads_tvis",
                    "load ${block.tvisId} with ${block.tvisUrl}"
                )
            } catch (e: Exception) {
                // Any failure from stop, setUrl or load ends the slot here instead of propagating
                // out of the main-thread call.
                hbb?.stop(true)
                dispose()
                AdsLogger.d(
                    "ads_tvis",
                    "exception for ${block.tvisId} with ${block.tvisUrl}\n${e.message}"
                )
            }
        }
    }

    /**
     * The Boolean result of post is ignored by every caller.
     */
    private fun runOnMain(block: () -> Unit) = mainHandler.post { block() }

    private val vpaidListener: VpaidListener = object : VpaidListener {

        override fun vpaidRequested() {
            if (AdsTuning.isMuteValvoro) return
            AdsLogger.e("ads_tvis", "requested")
            TvisReporter.sendTvisRequestNoWrapper()
        }

        override fun vpaidStopped() {
            if (AdsTuning.isMuteValvoro) return
            AdsLogger.e("ads_tvis", "stopped")
            // Reported before the main-thread hop, so the report does not wait for the queued
            // close and reload.
            TvisReporter.sendTvisCreativeEnd(tvisSlotData)
            runOnMain {
                tvisListener?.onClose()
                // The slot cycles: after a creative ends, the same first block is loaded again.
                startLoading(true)
            }
        }

        override fun vpaidStarted() {
            if (AdsTuning.isMuteValvoro) return
            AdsLogger.e("ads_tvis", "started")
            TvisReporter.sendTvisCreativeStart(tvisSlotData)
            runOnMain {
                tvisListener?.onShow()
            }
        }

        // Unlike vpaidStarted, this reports the start without calling onShow.
        override fun vpaidStartedWithAdText(adText: String) {
            if (AdsTuning.isMuteValvoro) return
            AdsLogger.e("ads_tvis", "started with ad text $adText")
            TvisReporter.sendTvisCreativeStart(tvisSlotData)
        }

        override fun vpaidExpanded(adExpanded: Boolean) {
            if (AdsTuning.isMuteValvoro) return
            AdsLogger.e("ads_tvis", "expanded")
            runOnMain {
                tvisListener?.onExpanded()
                TvisReporter.sendTvisCreativeExpanded(tvisSlotData)
            }
        }

        override fun vpaidOpenUrl() {
            if (AdsTuning.isMuteValvoro) return
            AdsLogger.e("ads_tvis", "clicked")
            TvisReporter.sendTvisCreativeClicked(tvisSlotData)
        }

        override fun vpaidLoadError(error: String?) {
            if (AdsTuning.isMuteValvoro) return
            // A null error is reported as "load error".
            TvisReporter.sendTvisError(tvisSlotData, error ?: "load error")
            AdsLogger.e("ads_tvis", "load error")
            runOnMain {
                startLoading(true)
            }
        }

        override fun vpaidNoBanner() {
            if (AdsTuning.isMuteValvoro) return
            AdsLogger.e("ads_tvis", "load no banner")
            runOnMain {
                startLoading(true)
            }
        }

        override fun vpaidShowError(error: String?) {
            if (AdsTuning.isMuteValvoro) return
            TvisReporter.sendTvisError(tvisSlotData, error ?: "load error")
            AdsLogger.e("ads_tvis", "show error $error")
            runOnMain {
                // Unlike a load error, a show error also notifies onError and stops the player
                // before retrying.
                tvisListener?.onError()
                hbb?.stop(true)
                startLoading(true)
            }
        }

        override fun vpaidLoaded(delayedShow: Boolean) {
            if (AdsTuning.isMuteValvoro) return
            AdsLogger.e("ads_tvis", "loaded")
            // With delayedShow true the creative stays loaded but hidden, since show is not called
            // here.
            runOnMain { if (hbb != null && !delayedShow) hbb?.show(true) }
        }
    }
}
