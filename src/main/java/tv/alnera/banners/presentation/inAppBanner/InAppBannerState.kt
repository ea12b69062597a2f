package tv.alnera.banners.presentation.inAppBanner

import java.io.Serializable

import tv.alnera.banners.domain.model.InfoImageBanner
import tv.alnera.banners.domain.model.InfoVideoBanner

internal sealed interface InAppBannerState {
    data object Empty : InAppBannerState
    data class Image(val banner: InfoImageBanner) : InAppBannerState
    data class Video(val banner: InfoVideoBanner) : InAppBannerState
}

internal sealed interface InAppBannerSideEffect {
    data object Back : InAppBannerSideEffect
    data object Close : InAppBannerSideEffect
}

/**
 * Where the in-app banner takes its banner from: the session's info banner, or an ad slot's video
 * banner stored under key. Travels in the fragment's arguments.
 */
sealed interface BannerSource : Serializable {
    data object SessionStore : BannerSource
    data class AdsInternal(val key: String) : BannerSource
}
