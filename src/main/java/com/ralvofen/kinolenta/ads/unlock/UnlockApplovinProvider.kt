/*
 * Wraps an AppLovin MAX interstitial in suspend load and show calls for the unlock flow. The
 * provider registers itself as the ad's listener, and the SDK callbacks complete the waiting
 * coroutine held in loadContinuation or showContinuation. loadAd must succeed before showAd can
 * return true, since showAd gives false when no ready ad exists. Each display sends its revenue to
 * Adjust, and closing an ad starts loading the next one.
 */
package com.ralvofen.kinolenta.ads.unlock

import android.app.Activity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

class UnlockApplovinProvider(
    private val activity: Activity,
    private val sdkKey: String,
    private val adUnitId: String,
    private val loadTimeout: Long
) : UnlockAdProvider, MaxAdListener {

    private var interstitialAd: MaxInterstitialAd? = null
    private var loadContinuation: CancellableContinuation<Boolean>? = null
    private var showContinuation: CancellableContinuation<Boolean>? = null

    /**
     * Runs on the main thread and returns true at once when an ad is already ready; otherwise it
     * waits for onAdLoaded (true) or onAdLoadFailed (false).
     */
    override suspend fun loadAd(): Boolean = withContext(Dispatchers.Main.immediate) {
        if (interstitialAd != null && interstitialAd?.isReady == true) {
            return@withContext true
        }

        // If loadTimeout milliseconds pass first, the block gives null, which the elvis turns into
        // false.
        withTimeoutOrNull(loadTimeout) {
            suspendCancellableCoroutine { continuation ->
                loadContinuation = continuation

                val sdk = AppLovinSdk.getInstance(activity)

                if (!sdk.isInitialized) {
                    // The ad is created only after SDK initialization finishes.
                    sdk.initializeSdk {
                        createAndLoadAd()
                    }
                } else {
                    createAndLoadAd()
                }
            }
        } ?: false
    }

    private fun createAndLoadAd() {
        // The old instance is destroyed before it is replaced, so only one ad keeps this listener.
        interstitialAd?.destroy()
        interstitialAd = MaxInterstitialAd(adUnitId, activity).apply {
            setListener(this@UnlockApplovinProvider)
        }
        interstitialAd?.loadAd()
    }

    override suspend fun showAd(): Boolean = withContext(Dispatchers.Main.immediate) {
        val ad = interstitialAd ?: return@withContext false
        if (!ad.isReady) return@withContext false

        // Suspends until onAdHidden resumes with true or onAdDisplayFailed resumes with false.
        suspendCancellableCoroutine { continuation ->
            showContinuation = continuation
            ad.showAd(activity)
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        loadContinuation?.resume(true)
        // Cleared after resuming, because resuming the same continuation a second time throws
        // IllegalStateException.
        loadContinuation = null
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        loadContinuation?.resume(false)
        loadContinuation = null
    }

    override fun onAdDisplayed(ad: MaxAd) {
        AdjustAdRevenue("applovin_max_sdk").apply {
            // Revenue is reported in USD.
            setRevenue(ad.revenue, "USD")
            adRevenueNetwork = ad.networkName
            adRevenueUnit = ad.adUnitId
            adRevenuePlacement = ad.placement
            Adjust.trackAdRevenue(this)
        }
    }

    override fun onAdClicked(ad: MaxAd) {
    }

    override fun onAdHidden(ad: MaxAd) {
        showContinuation?.resume(true)
        showContinuation = null
        // Starts reloading the same instance right away, so a later loadAd may find it already
        // ready.
        interstitialAd?.loadAd()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        showContinuation?.resume(false)
        showContinuation = null
    }
}
