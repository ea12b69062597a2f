/*
 * Connects an SDK interstitial block to the generic ad loader flow. startLoading asks an
 * InterstitialManager built from the block to load an ad. The manager reports back through the
 * InterstitialLoaderListener methods. A successful load is wrapped in an InterstitialAdPlayer and
 * passed to adLoaderListener, and a failure is reported as a NO_AD failure. Either outcome clears
 * adLoaderListener, so only the first result is delivered.
 */
package ru.alnera.ads.ad.loaders.interstitianl

import androidx.appcompat.app.AppCompatActivity
import ru.alnera.ads.ad.loaders.base.AdLoader
import ru.alnera.ads.ad.loaders.interstitianl.sdk.InterstitialManager
import ru.alnera.ads.ad.loaders.interstitianl.sdk.managers.base.InterstitialLoaderListener
import ru.alnera.ads.ad.players.interstitial.InterstitialAdPlayer
import ru.alnera.ads.models.DataSlot
import ru.alnera.ads.models.adsdata.FullScreenBlock
import ru.alnera.ads.statistic.enums.BlockPalace
import ru.alnera.ads.statistic.enums.FailureType
import ru.alnera.ads.utils.AdsLogger

internal class InterstitialLoader(
    appCompatActivity: AppCompatActivity,
    dataSlot: DataSlot,
    adIndex: Int,
    fullScreenBlock: FullScreenBlock,
    private val blockPalace: BlockPalace,
) : AdLoader<InterstitialAdPlayer>(fullScreenBlock, dataSlot, adIndex), InterstitialLoaderListener {

    private val interstitialManager = InterstitialManager(appCompatActivity, fullScreenBlock)

    /**
     * Sets a fixed timeout value of 30000 for interstitials, overriding the value declared by the
     * base loader.
     */
    override val adLoadingTimeout: Long
        get() = 30000L

    override fun startLoading() {
        AdsLogger.e("ads_interstitial_loader", "Start loading: ${AdsLogger.adsDataLog(fullScreenBlock)}")
        interstitialManager.loadInterstitial()
        interstitialManager.interstitialListener = this
        // SDK interstitials have no request URL, so loading is marked started with a null adsUrl.
        onLoadingStarted(adsUrl = null)
    }

    override fun onInterstitialLoaded() {
        // interstitialAd is force-unwrapped, so this relies on the manager exposing the ad by the
        // time it signals a load; a null here throws.
        adLoaderListener?.onLoaded(
            player = InterstitialAdPlayer(
                interstitialManager.interstitialAd!!,
                dataSlot,
                adIndex,
                fullScreenBlock,
                isValvoro,
                valvoroParamsData
            ),
            block = fullScreenBlock,
            adIndex = adIndex,
            isValvoro = isValvoro,
            valvoroParamsData = valvoroParamsData,
            dataSlot = dataSlot,
            blockPalace = blockPalace
        )
        adLoaderListener = null
    }

    override fun onInterstitialFailure(message: String) {
        adLoaderListener?.onFailure(
            causeTitle = "Loading error",
            cause = "Failure: $message",
            block = fullScreenBlock,
            failureType = FailureType.NO_AD,
            adIndex = adIndex,
            isValvoro = isValvoro,
            dataSlot = dataSlot,
            blockPalace = blockPalace
        )
        // A failure also drops the listener, so a load callback arriving afterwards reports
        // nothing.
        adLoaderListener = null
    }
}
