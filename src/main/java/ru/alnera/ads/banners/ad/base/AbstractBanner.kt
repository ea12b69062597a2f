/*
 * Base for banner implementations that reserves room for a banner inside a RelativeLayout and
 * reacts to ad lifecycle events. addBannerToView places an empty spacer view of a computed width
 * next to a hidden holder for the subclass's getView(), both optionally END_OF an anchor, and may
 * replace the container's layout params. Subclasses implement loadBanner and route SDK events to
 * notLoaded, onLoaded, onShowed, onClicked and onClosed. These change visibility or widths and
 * forward to bannerListener. wMinus is set in addBannerToView and reported on failure, so
 * placement should come before notLoaded.
 */
package ru.alnera.ads.banners.ad.base

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.yandex.mobile.ads.common.ImpressionData
import ru.alnera.ads.models.adsdata.BannerBlock
import ru.alnera.ads.utils.AdsLogger
import ru.alnera.ads.utils.BannerSize
import ru.alnera.ads.utils.PxToDp

abstract class AbstractBanner(
    val appCompatActivity: AppCompatActivity,
    val bannerSize: BannerSize,
    val bannerBlock: BannerBlock
) {
    /**
     * The base 320 value is scaled by 1 + fraction; e.g. if convert returns 320 and max is 0.5,
     * the result is 480.0.
     */
    val bannerMaxWidth: Double
        get() = PxToDp.convert(appCompatActivity, 320).toDouble() * (1 + bannerSize.max)
    val bannerMinWidth: Double
        get() = PxToDp.convert(appCompatActivity, 320).toDouble() * (1 + bannerSize.min)
    var bannerListener: BannerListener? = null
    /**
     * Holds the spacer width from the last addBannerToView; it stays 0 if notLoaded runs first.
     */
    private var wMinus = 0

    private val fakeBannerView = View(appCompatActivity).also { it.id = View.generateViewId() }
    private val bannerView = RelativeLayout(appCompatActivity).also {
        it.id = View.generateViewId()
        it.visibility = View.GONE
    }

    abstract fun loadBanner()
    abstract fun getView(): View
    /**
     * The exposed id belongs to the spacer, so other views anchor to the spacer rather than to the
     * banner holder.
     */
    val viewId: Int
        get() {
            return fakeBannerView.id
        }

    fun addBannerToView(mainContentLayout: RelativeLayout, padding: Int, anchor: Int? = null) {
        val parentWidth = mainContentLayout.measuredWidth

        // dp
        val bannerDefWidth = PxToDp.convert(appCompatActivity, 320)
        val bannerSuperHeight = PxToDp.convert(appCompatActivity, 50)
        // Only the extra part is counted here, e.g. 0.5 × 320 = 160.
        val bannerBonusWidth = (bannerSize.max * bannerDefWidth).toInt()

        val availableSpace = parentWidth - padding


        // Example: parent 400, padding 300 gives availableSpace 100, which is below 160, so useMax
        // is true.
        val useMax = availableSpace < bannerBonusWidth

        // The spacer gets the smaller of the two widths, 100 in that example.
        wMinus = if (useMax) { availableSpace } else {bannerBonusWidth}
        addFakeView(mainContentLayout, wMinus, bannerSuperHeight, anchor)

        if (useMax) {
            // The container widens by the shortfall: 160 - 100 + 400 = 460.
            val lpMax = LinearLayout.LayoutParams(bannerBonusWidth - availableSpace + parentWidth, bannerSuperHeight)
            mainContentLayout.layoutParams = lpMax
        }
        // Example: parent 700, padding 200, available 500 gives 160 - 500 + 200 + 320 = 180, which
        // is not above 700, so the params stay unchanged.
        if (bannerBonusWidth - availableSpace + padding + bannerDefWidth > parentWidth && !useMax) {
            val lpNormal = LinearLayout.LayoutParams(bannerDefWidth, bannerSuperHeight)
            mainContentLayout.layoutParams = lpNormal
        }

        // The holder always gets the base size and sits after the anchor, not after the spacer.
        with(RelativeLayout.LayoutParams(bannerDefWidth, bannerSuperHeight)) {
            anchor?.let {
                this.addRule(RelativeLayout.END_OF, it)
            }
            bannerView.layoutParams = this
        }

        // addView throws if getView's view already has a parent, so this method should run once
        // per banner.
        bannerView.addView(getView())
        mainContentLayout.addView(bannerView)
    }

    private fun addFakeView(layout: RelativeLayout, width: Int, height: Int, anchor: Int? = null) {
        with(RelativeLayout.LayoutParams(width, height)) {
            anchor?.let {
                this.addRule(RelativeLayout.END_OF, it)
            }
            fakeBannerView.layoutParams = this
        }
        layout.addView(fakeBannerView)
    }

    //send error
    fun notLoaded() {
        AdsLogger.e("ads_banner_tag", "notLoaded $bannerBlock")
        // The listener is told how much width was reserved; then the spacer and holder are
        // collapsed to zero width and the ad view is detached.
        bannerListener?.sendBadReceived(wMinus, bannerBlock)
        fakeBannerView.layoutParams?.let { it.width = 0 }
        bannerView.removeAllViews()
        bannerView.layoutParams?.let { it.width = 0 }
    }

    fun onClicked() {
        AdsLogger.i("ads_banner_tag", "onClicked $bannerBlock")
        bannerListener?.sendMoreDetails(bannerBlock)
    }

    fun onLoaded() {
        AdsLogger.i("ads_banner_tag", "onLoaded $bannerBlock")
        // The holder starts GONE, so the banner only appears after a load succeeds.
        bannerView.visibility = View.VISIBLE
        bannerListener?.sendReceived(this, bannerBlock)
    }

    fun onShowed() {
        AdsLogger.v("ads_banner_tag", "onShowed $bannerBlock")
        bannerListener?.sendShowAds(bannerBlock)
    }

    fun onClosed() {
        AdsLogger.i("ads_banner_tag", "onClosed $bannerBlock")
        // Unlike notLoaded, this hides both views with GONE and does not notify the listener.
        bannerView.visibility = View.GONE
        fakeBannerView.visibility = View.GONE
    }

    fun onImpressionData(data: ImpressionData?) {
        // Null impression data is only logged as a warning, never forwarded.
        data?.run { bannerListener?.onImpression(data, bannerBlock) } ?: AdsLogger.w("ads_banner_tag", "onImpression nullable data")
    }
}
