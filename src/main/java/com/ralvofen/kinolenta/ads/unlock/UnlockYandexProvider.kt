/*
 * Loads and shows one Yandex interstitial, keeping the loaded ad until it has been shown or has
 * failed to show. showAd suspends until the ad is dismissed or fails, then forgets it, so the next
 * loadAd loads a fresh one.
 */
package com.ralvofen.kinolenta.ads.unlock

import android.app.Activity
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/** The unlocking interstitial of Yandex ads ([loadInterstitial] loads it). */
class UnlockYandexProvider(
    internal val activity: Activity,
    internal val adUnitId: String,
) : UnlockAdProvider {
    internal var loadContinuation: CancellableContinuation<Boolean>? = null
    internal var interstitialAd: InterstitialAd? = null

    /**
     * An ad that is already held counts as loaded, and nothing is loaded again.
     */
    override suspend fun loadAd(): Boolean = interstitialAd != null || loadInterstitial()

    override suspend fun showAd(): Boolean {
        // With no loaded ad, this returns false without showing anything.
        val ad = interstitialAd ?: return false
        return suspendCancellableCoroutine { continuation ->
            ad.setAdEventListener(object : InterstitialAdEventListener {
                override fun onAdDismissed() {
                    interstitialAd = null
                    // The isActive check is there because the caller may already be cancelled, and
                    // a continuation may be resumed only once.
                    if (continuation.isActive) continuation.resume(true)
                }

                override fun onAdFailedToShow(error: AdError) {
                    interstitialAd = null
                    if (continuation.isActive) continuation.resume(false)
                }
            })
            // Both listener outcomes clear interstitialAd before resuming, so the same ad is not
            // offered for showing again.
            ad.show(activity)
        }
    }
}
