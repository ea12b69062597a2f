/*
 * Picks the SDK-specific interstitial implementation for a block by its typeSdk string and passes
 * the activity and block to that constructor. Keys must match exactly, and any other value,
 * including one with different casing, yields null. Callers therefore have to handle a block whose
 * SDK is not supported.
 */
package ru.alnera.ads.ad.loaders.interstitianl.sdk

import androidx.appcompat.app.AppCompatActivity
import ru.alnera.ads.ad.loaders.interstitianl.sdk.managers.base.BaseAdInterstitial
import ru.alnera.ads.ad.loaders.interstitianl.sdk.managers.child.ApplovinAdInterstitial
import ru.alnera.ads.ad.loaders.interstitianl.sdk.managers.child.GoogleAdInterstitial
import ru.alnera.ads.ad.loaders.interstitianl.sdk.managers.child.MyTargetAdInterstitial
import ru.alnera.ads.ad.loaders.interstitianl.sdk.managers.child.YandexAdInterstitial
import ru.alnera.ads.models.adsdata.FullScreenBlock

internal object InterstitialFactory {

    fun build(
        appCompatActivity: AppCompatActivity,
        fullScreenBlock: FullScreenBlock
    ): BaseAdInterstitial? {
        // Only "google" lacks the _interstitial suffix that the other three keys carry.
        return when (fullScreenBlock.typeSdk) {
            "applovin_interstitial" -> ApplovinAdInterstitial(
                appCompatActivity,
                fullScreenBlock
            )

            "mytarget_interstitial" -> MyTargetAdInterstitial(
                appCompatActivity,
                fullScreenBlock
            )

            "google" -> GoogleAdInterstitial(
                appCompatActivity,
                fullScreenBlock
            )

            "yandex_interstitial" -> YandexAdInterstitial(
                appCompatActivity,
                fullScreenBlock
            )

            else -> null
        }
    }

}
