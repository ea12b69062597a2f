/*
 * Loads a Yandex interstitial for UnlockYandexProvider as a suspend call. It stores the
 * continuation in the provider's loadContinuation, and the listener resumes it with true and keeps
 * the ad in interstitialAd, or resumes it with false when loading fails.
 */
package com.ralvofen.kinolenta.ads.unlock

import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun UnlockYandexProvider.loadInterstitial(): Boolean = suspendCancellableCoroutine { continuation ->
    loadContinuation = continuation

    // A new loader is built on each call, using the provider's activity.
    val loader = InterstitialAdLoader(activity)
    loader.setAdLoadListener(object : InterstitialAdLoadListener {
        override fun onAdLoaded(ad: InterstitialAd) {
            // The ad is stored before resuming, so the caller sees it as soon as it gets true.
            interstitialAd = ad
            loadContinuation?.resume(true)
            loadContinuation = null
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            loadContinuation?.resume(false)
            loadContinuation = null
        }
    })

    loader.loadAd(
        AdRequestConfiguration.Builder(adUnitId).build()
    )
}
