package com.ralvofen.kinolenta.ui.components.banners

import com.ralvofen.kinolenta.domain.models.BannerData
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** A banner to show over the mini app. */
sealed interface BannerVisuals {
    val banner: BannerData

    data class Banner(override val banner: BannerData) : BannerVisuals

    data class ReferralBanner(override val banner: BannerData) : BannerVisuals
}

/** The banners to show, in order: the host's screen collects [banners]. */
object BannersManager {
    private val _banners = MutableSharedFlow<BannerVisuals>(replay = 2, extraBufferCapacity = 8)
    val banners: SharedFlow<BannerVisuals> = _banners

    fun show(visuals: BannerVisuals) {
        _banners.tryEmit(visuals)
    }
}
