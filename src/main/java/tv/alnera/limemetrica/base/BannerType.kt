/*
 * Each constant holds the BaseBannerEventResources string sent as value with banner metrics, one
 * for each of the five banner kinds.
 */
package tv.alnera.limemetrica.base

import tv.alnera.limemetrica.BaseBannerEventResources

/**
 * The kind of a banner.
 */
enum class BannerType(val value: String) {
    Video(BaseBannerEventResources.video),
    Picture(BaseBannerEventResources.picture),
    InfoBanner(BaseBannerEventResources.infoBanner),
    WelcomeBanner(BaseBannerEventResources.welcomeBanner),
    Push(BaseBannerEventResources.push),
}
