/*
 * Wraps an AppLovin MAX banner view so that it fits the AbstractBanner contract. The MaxAdView is
 * built once, sized from PxToDp.convert of 320 and 50, and its listener routes each SDK event to a
 * base-class callback: onLoaded, notLoaded, onShowed, onClicked or onClosed. loadBanner first
 * makes sure the shared AppLovin SDK is initialized, using the block's applovinSdkKey, and only
 * then asks the view to load. If there is no key, the banner is reported as not loaded. getView
 * gives this same view to the base class for placement.
 */
package ru.alnera.ads.banners.ad.applovin

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import ru.alnera.ads.ad.initialize
import ru.alnera.ads.banners.ad.base.AbstractBanner
import ru.alnera.ads.models.adsdata.BannerBlock
import ru.alnera.ads.utils.AdsLogger
import ru.alnera.ads.utils.BannerSize
import ru.alnera.ads.utils.PxToDp

class ApplovinBanner(
    appCompatActivity: AppCompatActivity,
    bannerSize: BannerSize,
    bannerBlock: BannerBlock
) : AbstractBanner(appCompatActivity, bannerSize, bannerBlock) {

    /**
     * The isInitialized flag of this SDK instance decides in loadBanner whether initialization has
     * to run before the ad can load.
     */
    private val applovinSdk = AppLovinSdk.getInstance(appCompatActivity)

    private val adView = MaxAdView(bannerBlock.code, appCompatActivity).apply {
        layoutParams = FrameLayout.LayoutParams(
            PxToDp.convert(appCompatActivity, 320),
            PxToDp.convert(appCompatActivity, 50)
        )
        setListener(object: MaxAdViewAdListener {
            override fun onAdCollapsed(maxAd: MaxAd) {
                AdsLogger.i(message = "ApplovinBanner onAdCollapsed for ${this@ApplovinBanner.hashCode()}")
                onClosed()
            }

            override fun onAdExpanded(maxAd: MaxAd) {}
            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                AdsLogger.i(message = "ApplovinBanner onAdDisplayFailed for ${this@ApplovinBanner.hashCode()}")
                onClosed()
            }
            override fun onAdHidden(maxAd: MaxAd) {
                AdsLogger.i(message = "ApplovinBanner onAdHidden for ${this@ApplovinBanner.hashCode()}")
                // Hiding both destroys the ad view and then lets the base class hide the banner
                // holder and its spacer.
                this@apply.destroy()
                onClosed()
            }

            override fun onAdClicked(maxAd: MaxAd) {
                onClicked()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // A load failure goes to notLoaded, which reports the reserved width and shrinks
                // the reserved space to zero.
                notLoaded()
            }

            override fun onAdLoaded(maxAd: MaxAd) {
                AdsLogger.i(message = "ApplovinBanner onAdLoaded for ${this@ApplovinBanner.hashCode()}")
                onLoaded()
            }

            override fun onAdDisplayed(maxAd: MaxAd) { onShowed() }
        })
    }

    fun destroy() = adView.destroy()
    override fun getView(): View = adView

    override fun loadBanner() {
        if (!applovinSdk.isInitialized) {
            bannerBlock.applovinSdkKey?.let {
                // loadNow is passed as the callback of the initialize extension, so loading waits
                // on it.
                applovinSdk.initialize(it,appCompatActivity) {
                    loadNow()
                }
            } ?: notLoaded()
        } else {
            loadNow()
        }
    }
    private fun loadNow() {
        adView.loadAd()
    }
}
