package tv.alnera.limemetrica.base

import tv.alnera.limemetrica.BaseBannerEventResources

/**
 * Why a banner was closed.
 */
enum class BannerCloseReason(val value: String) {
    Click(BaseBannerEventResources.click),
    EndWatch(BaseBannerEventResources.endWatch),
}
