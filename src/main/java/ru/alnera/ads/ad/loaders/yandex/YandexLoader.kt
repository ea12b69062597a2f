/*
 * Requests one Yandex instream ad for a full-screen block and turns the SDK result into an
 * AdLoader outcome. startLoading builds the request, registers this object as the load listener
 * and signals that loading began; the SDK then calls back with a failure or a loaded ad. Each
 * outcome is passed to adLoaderListener, which is then cleared.
 */
package ru.alnera.ads.ad.loaders.yandex

import androidx.appcompat.app.AppCompatActivity

import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdLoadListener
import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration

import ru.alnera.ads.ad.loaders.base.AdLoader
import ru.alnera.ads.ad.players.yandex.YandexAdPlayer
import ru.alnera.ads.models.DataSlot
import ru.alnera.ads.models.adsdata.FullScreenBlock
import ru.alnera.ads.statistic.AdsReporter
import ru.alnera.ads.statistic.StatisticValues
import ru.alnera.ads.statistic.enums.BlockPalace
import ru.alnera.ads.statistic.enums.FailureType
import ru.alnera.ads.utils.AdsLogger

class YandexLoader(
    private val appCompatActivity: AppCompatActivity,
    dataSlot: DataSlot,
    adIndex: Int,
    fullScreenBlock: FullScreenBlock,
    private val blockPalace: BlockPalace?,
    private val maxPrerollLengthMs: Long?
) : AdLoader<YandexAdPlayer>(fullScreenBlock, dataSlot, adIndex), InstreamAdLoadListener {
    private companion object {
        private const val YANDEX_LOADER_LOG = "ads_yandex_loader"
    }

    /**
     * Keeps the loader created in startLoading referenced after that method returns; this class
     * only writes it.
     */
    private var adsLoader: InstreamAdLoader? = null

    override fun startLoading() {
        AdsLogger.e(YANDEX_LOADER_LOG, "Start loading: ${AdsLogger.adsDataLog(fullScreenBlock)}")
        val loader = InstreamAdLoader(appCompatActivity)
        // The listener is set before loadInstreamAd so that a result cannot arrive before this
        // object is registered.
        loader.setInstreamAdLoadListener(this)
        val adRequestConfig = buildConfiguration(fullScreenBlock, dataSlot, blockPalace)
        loader.loadInstreamAd(appCompatActivity, adRequestConfig)
        adsLoader = loader
        onLoadingStarted(null)
    }

    override fun onInstreamAdFailedToLoad(reason: String) {
        // A failed load is recorded as no banner ("1") in the statistics parameters before the
        // creative-load report reads them.
        valvoroParamsData.setNoBanner("1")
        AdsReporter.reportAdCreativeVastLoaded(isValvoro, blockPalace, valvoroParamsData, fullScreenBlock, dataSlot)
        adLoaderListener?.onFailure(
            failureType = FailureType.NO_AD,
            message = "Loading error",
            cause = "Failure: $reason",
            fullScreenBlock = fullScreenBlock,
            blockNumber = adIndex,
            isValvoro = isValvoro,
            valvoroParamsData = valvoroParamsData,
            dataSlot = dataSlot,
            blockPalace = blockPalace
        )
        // With the listener cleared, any later callback for this load reaches no one through the
        // safe call.
        adLoaderListener = null
    }

    override fun onInstreamAdLoaded(instreamAd: InstreamAd) {
        // Only an explicit zero rejects the ad: null or any other limit, such as 30000, takes the
        // success branch, while 0 yields a MAX_PREROLL_LENGTH failure with no creative-load
        // report.
        if (maxPrerollLengthMs != null && maxPrerollLengthMs == 0L) {
            AdsLogger.e(YANDEX_LOADER_LOG, "Провалена проверка параметра maxPrerollLengthMs")
            adLoaderListener?.onFailure(
                message = StatisticValues.BLOCKED,
                cause = "maxPrerollLengthMs error",
                fullScreenBlock = fullScreenBlock,
                failureType = FailureType.MAX_PREROLL_LENGTH,
                blockNumber = adIndex,
                isValvoro = isValvoro,
                dataSlot = dataSlot,
                blockPalace = blockPalace
            )
        } else {
            valvoroParamsData.setNoBanner("0")
            AdsReporter.reportAdCreativeVastLoaded(isValvoro, blockPalace, valvoroParamsData, fullScreenBlock, dataSlot)
            adLoaderListener?.onLoaded(
                adPlayer = YandexAdPlayer(
                    appCompatActivity,
                    dataSlot,
                    adIndex,
                    isValvoro,
                    instreamAd,
                    fullScreenBlock,
                    valvoroParamsData
                ),
                fullScreenBlock,
                adIndex,
                isValvoro,
                valvoroParamsData,
                dataSlot,
                blockPalace
            )
        }
        // Both branches stop the loading timer and drop the listener, so the outcome is delivered
        // once.
        killLoadingTimer()
        adLoaderListener = null
    }

    private fun buildConfiguration(
        fullScreenBlock: FullScreenBlock,
        dataSlot: DataSlot,
        blockPalace: BlockPalace?
    ): InstreamAdRequestConfiguration {
        // The block code identifies the ad unit, and the request parameters come from
        // YandexConfiguration using the slot's channel id and the placement.
        return InstreamAdRequestConfiguration.Builder(fullScreenBlock.code)
            .setParameters(YandexConfiguration.prepareChannelId(fullScreenBlock, dataSlot.channelId, blockPalace))
            .build()
    }
}
