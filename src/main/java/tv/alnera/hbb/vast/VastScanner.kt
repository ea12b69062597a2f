/*
 * Drives VAST ad lookups through LimeVast and reports each outcome to a ScannerListener, acting as
 * LimeVast's own listener. start or scanTask builds a request URL, then request posts it to the
 * main thread and lazily creates LimeVast. The callbacks then stop scanning, follow a wrapper URL,
 * or reschedule scanTask on scanHandler. tvisUrl and isTvis are shared state that every later scan
 * reads.
 */
package tv.alnera.hbb.vast

import android.content.Context
import android.os.Handler
import android.os.Looper
import tv.alnera.hbb.DebugInterface
import tv.alnera.hbb.utils.Logger
import tv.alnera.hbb.utils.UrlGenerator
import tv.alnera.lime_vast.LimeVast
import tv.alnera.lime_vast.VastListener
import tv.alnera.lime_vast.data.VastResult

class VastScanner(
    private val context: Context,
    private val scannerListener: ScannerListener,
    private val debugInterface: DebugInterface? = null,
    private val idfa: String,
) : VastListener {

    private var limeVast: LimeVast? = null
    private var tvisUrl = ""
    private var isTvis = true
    private val scanHandler = Handler(Looper.getMainLooper())
    /**
     * Reads tvisUrl and isTvis when it runs, not when it is posted. Passing isListenerNotify =
     * false makes request call scannerListener.onRequest.
     */
    private val scanTask: () -> Unit = {
        // the delegate, when set, supplies a fresh tvis url for each scan
        tvisUrl = urlDelegate?.invoke(Unit) ?: tvisUrl
        request(
            UrlGenerator(idfa, context).getUrl(tvisUrl, scannerListener.getFts()), isListenerNotify = false, isTvis
        )
    }

    /**
     * When set, its result replaces tvisUrl at every start and every scheduled scan, so the
     * tvisUrl argument to start is only a fallback.
     */
    var urlDelegate: ((Unit) -> String)? = null
    var scheduleDelay = 30000L

    override fun onSuccessResponse() {
        // Only cancels pending scans; the current LimeVast instance is kept.
        stopScanning(withVastListen = false)
    }

    override fun onErrorResponse(error: String) {
        // The rescan happens only when isTvis is true (see scheduleTask), but the null result is
        // reported either way.
        scheduleTask()
        scannerListener.vastDetected(null, isTvis)
    }

    override fun onVastInitComplete(vastResult: VastResult) {
        Logger.log(vastResult.toString())

        debugInterface?.addRow("correct vast found")
        // Releases LimeVast and resets scheduleDelay to 30000 before the listener is told of the
        // result.
        stopScanning(withVastListen = true)

        Handler(Looper.getMainLooper()).post {
            scannerListener.vastDetected(vastResult, isTvis)
        }
    }

    override fun onVastInitError(error: String) {
        Logger.log(error)

        debugInterface?.addRow(error)
        // Unlike onErrorResponse, no rescan is scheduled here.
        scannerListener.vastDetected(null, isTvis)
    }

    override fun onVastNoBanner(error: String) {
        Logger.log(error)

        debugInterface?.addRow(error)
        scannerListener.vastNoBanner()
    }

    override fun onWrapperFound(adTagUrl: String?) {
        Logger.log("found wrapper with URL: $adTagUrl")

        debugInterface?.addRow("found wrapper with URL: $adTagUrl")

        if (adTagUrl == null) {
            debugInterface?.addRow("wrapper vastAdTagUri is null")
            scheduleTask()
            return
        }

        // force = false keeps the current LimeVast. The non-null adTagUrl is requested as is, and
        // onRequest is not called.
        start(tvisUrl = tvisUrl, adTagUrl = adTagUrl, force = false, isTvis = isTvis)
    }

    fun start(tvisUrl: String, adTagUrl: String?, force: Boolean, isTvis: Boolean) {
        // force = true also drops LimeVast, so the next request creates a new instance.
        stopScanning(withVastListen = force)
        debugInterface?.addRow("start scanning")

        this.tvisUrl = urlDelegate?.invoke(Unit) ?: tvisUrl
        this.isTvis = isTvis

        request(adTagUrl ?: UrlGenerator(idfa, context).getUrl(this.tvisUrl, scannerListener.getFts()), adTagUrl != null, isTvis)
    }

    fun stop(force: Boolean) {
        stopScanning(force)
    }

    /**
     * Does nothing unless isTvis is true. Clearing first keeps at most one scan pending on
     * scanHandler; the default 30000 ms is 30 s.
     */
    fun scheduleTask(delay: Long = 30000L) {
        if (isTvis) {
            stopScanning(withVastListen = false)
            scheduleDelay = delay
            scanHandler.postDelayed(scanTask, scheduleDelay)

            debugInterface?.addRow("schedule new scan task $scheduleDelay")
        }
    }

    private fun request(url: String, isListenerNotify: Boolean, isTvis: Boolean) {
        // Posted through a new Handler, so stopScanning, which clears only scanHandler, does not
        // remove this post.
        Handler(Looper.getMainLooper()).post {
            if (!isListenerNotify) scannerListener.onRequest()
            debugInterface?.addRow("Make $url request")
            if (limeVast == null) limeVast = LimeVast(context, this)
            limeVast?.request(url, isTvis)
        }
    }

    private fun stopScanning(withVastListen: Boolean) {
        // Removes only pending scanTask runs; work posted through the other Handler instances
        // still runs.
        scanHandler.removeCallbacksAndMessages(null)

        if (withVastListen) {
            scheduleDelay = 30000L
            debugInterface?.addRow("stop scanning and stop listen scanner response")

            limeVast?.stop()
            limeVast = null

        } else debugInterface?.addRow("stop listen scanner response")
    }
}
