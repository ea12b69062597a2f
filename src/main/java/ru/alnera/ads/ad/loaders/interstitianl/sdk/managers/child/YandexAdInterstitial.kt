/*
 * Wraps the Yandex Mobile Ads interstitial API behind BaseAdInterstitial. load requests an ad for
 * the block's code, and the load callbacks store the ad and notify interstitialLoaderListener
 * once. show attaches this object as the event listener and displays the stored ad over the
 * activity. The event callbacks are forwarded to interstitialDisplayingListener as show, close and
 * click. Showing must follow a successful load; until then show does nothing.
 */
package ru.alnera.ads.ad.loaders.interstitianl.sdk.managers.child

import androidx.appcompat.app.AppCompatActivity
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import ru.alnera.ads.ad.loaders.interstitianl.sdk.managers.base.BaseAdInterstitial
import ru.alnera.ads.models.adsdata.FullScreenBlock

internal class YandexAdInterstitial(
    appCompatActivity: AppCompatActivity,
    fullScreenBlock: FullScreenBlock
) : BaseAdInterstitial(appCompatActivity, fullScreenBlock), InterstitialAdLoadListener,
    InterstitialAdEventListener {

    /**
     * The loader is built from the activity's base context and registered to report back to this
     * object before any request is made.
     */
    private val interstitialLoader = InterstitialAdLoader(appCompatActivity.baseContext).apply {
        setAdLoadListener(this@YandexAdInterstitial)
    }
    private var interstitialAd: InterstitialAd? = null

    override fun load() {
        interstitialLoader.loadAd(
            AdRequestConfiguration.Builder(fullScreenBlock.code).build()
        )
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        this.interstitialAd = interstitialAd
        interstitialLoaderListener?.onInterstitialLoaded()
        // Clearing the listener after the first outcome means any later load result is not
        // forwarded.
        interstitialLoaderListener = null
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        interstitialLoaderListener?.onInterstitialFailure(error.description)
        interstitialLoaderListener = null
    }

    override fun show() {
        interstitialAd?.let {
            // The event listener is attached just before showing, so display callbacks reach this
            // object only for the ad actually shown.
            it.setAdEventListener(this)
            it.show(appCompatActivity)
        }
    }

    override fun onAdShown() {
        interstitialDisplayingListener?.onShow()
    }

    override fun onAdFailedToShow(adError: AdError) {
        // The loader is finished once loaded; the showing side waits on the displaying listener.
        interstitialDisplayingListener?.onClose()
    }

    override fun onAdDismissed() {
        interstitialDisplayingListener?.onClose()
    }

    override fun onAdClicked() {
        interstitialDisplayingListener?.onClick()
    }

    override fun onAdImpression(impressionData: ImpressionData?) {

    }
}
