package tv.alnera.banners.domain.model

/**
 * An info banner ready to be shown: an image banner or a video banner.
 */
sealed interface InfoBannerResult {
    data class Image(val banner: InfoImageBanner) : InfoBannerResult
    data class Video(val banner: InfoVideoBanner) : InfoBannerResult
}
