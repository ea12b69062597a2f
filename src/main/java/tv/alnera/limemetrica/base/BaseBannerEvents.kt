/*
 * Declares how banner shows and failures are reported, and both calls take the BannerPlace values
 * defined alongside.
 */
package tv.alnera.limemetrica.base

interface BaseBannerEvents {
    fun bannerShowed(bannerType: BannerType, bannerId: String)

    /**
     * Seconds viewed arrive as a String, so implementers receive whatever formatting the caller
     * chose.
     */
    fun bannerShowed(
        bannerType: BannerType,
        bannerId: String,
        showPlace: BannerPlace,
        closeReason: BannerCloseReason,
        viewedBannerSeconds: String,
        sizeFormat: BannerSizeFormat,
        screenFormat: BannerScreenFormat
    )

    /**
     * The empty default body lets implementers skip error reporting, so a call does nothing unless
     * it is overridden.
     */
    fun bannerError(bannerType: BannerType, bannerId: String, showPlace: BannerPlace, errorType: BannerErrorType) {}

}
