package tv.alnera.limemetrica.base

import tv.alnera.limemetrica.BaseBannerEventResources

/**
 * How much of the screen a banner takes.
 */
enum class BannerScreenFormat(val value: String) {
    Half(BaseBannerEventResources.half),
    Full(BaseBannerEventResources.full),
}
