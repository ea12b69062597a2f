/*
 * Each constant carries the BaseBannerEventResources string that banner metrics report for that
 * error type.
 */
package tv.alnera.limemetrica.base

import tv.alnera.limemetrica.BaseBannerEventResources

/**
 * Why a banner was not shown.
 */
enum class BannerErrorType(val value: String) {
    LoadingError(BaseBannerEventResources.loadingError),
    DisplayError(BaseBannerEventResources.displayError),
    InfoBannerError(BaseBannerEventResources.infoBannerError),
}
