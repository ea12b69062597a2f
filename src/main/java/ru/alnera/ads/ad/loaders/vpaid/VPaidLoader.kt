/*
 * Loads a VPAID video creative for a full-screen block and reports the outcome through the
 * AdLoader listener. startLoading builds a VPaidVideoAdPlayer with this object as its
 * VPaidInterface and starts its load. The player then calls back here with a received creative, a
 * missing ad, an error or tracking events. A received creative is checked against
 * maxPrerollLengthMs before it is wrapped in a VPaidAdPlayer and reported as loaded. Each outcome
 * callback drops adLoaderListener, so only the first outcome reaches the listener.
 */
package ru.alnera.ads.ad.loaders.vpaid

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ru.alnera.ads.ad.loaders.base.AdLoader
import ru.alnera.ads.ad.players.vpaid.VPaidAdPlayer
import ru.alnera.ads.ad.players.vpaid.VPaidInterface
import ru.alnera.ads.ad.players.vpaid.VPaidVideoAdPlayer
import ru.alnera.ads.models.DataSlot
import ru.alnera.ads.models.adsdata.FullScreenBlock
import ru.alnera.ads.statistic.AdsReporter
import ru.alnera.ads.statistic.StatisticValues
import ru.alnera.ads.statistic.enums.BlockPalace
import ru.alnera.ads.statistic.enums.FailureType
import ru.alnera.ads.utils.AdsLogger
import ru.alnera.ads.utils.MAX_PREROLL_LENGTH_NO_LIMIT
import tv.alnera.vitrinaevents.TechAnalytics
import tv.alnera.vitrinaevents.valvoroAnalytics.data.valvoroData.ValvoroEnum

internal class VPaidLoader(
    private val appCompatActivity: AppCompatActivity,
    dataSlot: DataSlot,
    adIndex: Int,
    fullScreenBlock: FullScreenBlock,
    private val blockPalace: BlockPalace,
    private val maxPrerollLengthMs: Long?,
    private val language: String,
    private val appName: String,
    private val disableButtonListener: View.OnClickListener?,
) : AdLoader<VPaidAdPlayer>(fullScreenBlock, dataSlot, adIndex), VPaidInterface {

    /**
     * Held only while loading; forceDestroy stops it, and the outcome callbacks release it.
     */
    var videoPlayer: VPaidVideoAdPlayer? = null

    override fun startLoading() {
        AdsLogger.e("ads_vpaid_loader", "Start loading: ${AdsLogger.adsDataLog(fullScreenBlock)}")
        // Loading is marked started only when the player reports the ad URL, not when load is
        // called, so that URL can be passed on.
        videoPlayer = VPaidVideoAdPlayer(
            appCompatActivity = appCompatActivity,
            vPaidInterface = this,
            valvoroParamsData = valvoroParamsData,
            language = language,
            appName = appName,
            disableButtonListener = disableButtonListener,
        ).also { player ->
            player.load(
                dataSlot = dataSlot,
                vpaidUrl = vPaidUrl,
                fullScreenBlock = fullScreenBlock,
                socDem = socDem,
                remainingAdSlotMs = adSlotRemainMillis,
                onAdUrlReceived = {
                    onLoadingStarted(adsUrl = it)
                }
            )
        }
    }

    override fun forceDestroy() {
        videoPlayer?.stop()
        videoPlayer = null
    }

    override fun onReceived(vPaidVideoAdPlayer: VPaidVideoAdPlayer) {
        // A creative passes only when the limit is the no-limit marker or its duration is within
        // the limit. A limit of zero blocks every creative. Otherwise a longer creative fails: a
        // duration of 45000 against a limit of 30000 is rejected, while a duration equal to the
        // limit passes.
        if (maxPrerollLengthMs != MAX_PREROLL_LENGTH_NO_LIMIT
            && (maxPrerollLengthMs == 0L
                    || vPaidVideoAdPlayer.duration > maxPrerollLengthMs!!)
        ) {
            AdsLogger.e("ads_vpaid_loader", "Провалена проверка параметра maxPrerollLengthMs")
            adLoaderListener?.onFailure(
                causeTitle = StatisticValues.BLOCKED,
                cause = "maxPrerollLengthMs error",
                block = fullScreenBlock,
                failureType = FailureType.MAX_PREROLL_LENGTH,
                adIndex = adIndex,
                isValvoro = isValvoro,
                dataSlot = dataSlot,
                blockPalace = blockPalace
            )
        } else {
            adLoaderListener?.onLoaded(
                player = VPaidAdPlayer(
                    vPaidVideoAdPlayer = vPaidVideoAdPlayer,
                    dataSlot = dataSlot,
                    adIndex = adIndex,
                    fullScreenBlock = fullScreenBlock,
                    isValvoro = isValvoro,
                    valvoroParamsData = valvoroParamsData,
                ),
                block = fullScreenBlock,
                adIndex = adIndex,
                isValvoro = isValvoro,
                valvoroParamsData = valvoroParamsData,
                dataSlot = dataSlot,
                blockPalace = blockPalace
            )
        }
        // Runs on both branches: the timer is stopped, and the player and listener are released so
        // this loader cannot report a second outcome.
        killLoadingTimer()
        videoPlayer = null
        adLoaderListener = null
    }

    override fun onCreativeVastLoaded() {
        // Only a statistic is sent here; loading continues and no listener state changes.
        AdsReporter.reportAdCreativeVastLoaded(
            isValvoro = isValvoro,
            blockPalace = blockPalace,
            valvoroParamsData = valvoroParamsData,
            fullScreenBlock = fullScreenBlock,
            dataSlot = dataSlot
        )
    }

    override fun onLoadingError(causeTitle: String, cause: String) {
        adLoaderListener?.onFailure(
            causeTitle = causeTitle,
            cause = cause,
            block = fullScreenBlock,
            failureType = FailureType.ERROR,
            adIndex = adIndex,
            isValvoro = isValvoro,
            valvoroParamsData = valvoroParamsData,
            dataSlot = dataSlot,
            blockPalace = blockPalace
        )
        videoPlayer = null
        adLoaderListener = null
    }

    /**
     * An empty response is reported as NO_AD, distinct from the ERROR type that onLoadingError
     * uses.
     */
    override fun onNoAd() {
        adLoaderListener?.onFailure(
            causeTitle = "Loading error",
            cause = "no ad",
            block = fullScreenBlock,
            failureType = FailureType.NO_AD,
            adIndex = adIndex,
            isValvoro = isValvoro,
            valvoroParamsData = valvoroParamsData,
            dataSlot = dataSlot,
            blockPalace = blockPalace
        )
        videoPlayer = null
        adLoaderListener = null
    }

    /**
     * A show error during loading is reported as a generic loading error with FailureType.ERROR;
     * adNumber and isAdLast are not used.
     */
    override fun onShowError(error: String, adNumber: Int?, isAdLast: Boolean) {
        onLoadingError(
            causeTitle = "Unknown error",
            cause = "$error"
        )
    }

    override fun onAdTrackingFailed(trackingUrl: String, httpStatus: Int) {
        // Tracking failures go to analytics only when the block, the slot or the valvoro flag asks
        // for monitoring; otherwise they are dropped.
        if (fullScreenBlock.isSendToMonitoring || dataSlot.isSendToMonitoring || isValvoro) {
            // The event carries the current creative's valvoro parameters together with the
            // failing tracking URL and its HTTP status.
            TechAnalytics.sendValvoroAdEvent(
                ve = ValvoroEnum.AD_TRACKING_FAILED,
                channelId = dataSlot.channelId,
                creativeNum = valvoroParamsData.creativeNum,
                adRequestNum = valvoroParamsData.adRequestNum,
                adCreativeBannerId = valvoroParamsData.adCreativeBannerId,
                creativeSrcUrl = valvoroParamsData.creativeSrcUrl,
                creativeSrcType = valvoroParamsData.creativeSrcType,
                vastUrl = valvoroParamsData.vastUrl,
                isNoBanner = valvoroParamsData.isNoBanner,
                trackingUrl = trackingUrl,
                httpStatus = httpStatus,
                erid = valvoroParamsData.erid,
                isAdPod = valvoroParamsData.isAdPod,
                adMarkupBeginTsMsec = valvoroParamsData.adMarkupBeginTsMsec,
            )
        }
    }
}
