/*
 * Each orientation carries its BaseBannerEventResources string, the value metrics events report.
 */
package tv.alnera.limemetrica.base

import tv.alnera.limemetrica.BaseBannerEventResources

/**
 * The orientation of a banner.
 */
enum class BannerSizeFormat(val value: String) {
    Vertical(BaseBannerEventResources.vertical),
    Horizontal(BaseBannerEventResources.horizontal),
}
