package com.ralvofen.kinolenta.ads.unlock

/** An ad network that shows the interstitial which unlocks an episode. */
interface UnlockAdProvider {
    /** Whether an ad was loaded. */
    suspend fun loadAd(): Boolean

    /** Whether the loaded ad was shown to its end. */
    suspend fun showAd(): Boolean
}
