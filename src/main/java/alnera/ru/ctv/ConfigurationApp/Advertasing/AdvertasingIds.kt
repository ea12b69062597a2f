/*
 * Holds the ad unit identifiers for the Yandex, Google, AdFox and MyTarget placements as
 * compile-time constants on a singleton.
 */
package alnera.ru.ctv.ConfigurationApp.Advertasing

object AdvertasingIds {

    const val yandexBannerId = "YOUR_YANDEX_BANNER_ID"

    const val googleBannerId = "YOUR_GOOGLE_BANNER_ID"
    const val googleCastBannerId = ""
    const val googleInterstitialId = "YOUR_GOOGLE_INTERSTITIAL_ID"
    const val adFoxInterstitialId = "YOUR_ADFOX_INTERSTITIAL_ID"

    const val myTargetInstreamId = 0
}
