package tv.alnera.banners.presentation

/**
 * What a banner's button asks the app to open.
 */
sealed interface BannersResult {
    data class ShowSubscription(val packId: String) : BannersResult
    data object ShowSubscriptions : BannersResult
    data class ShowUrl(val url: String) : BannersResult
    data class InternalUrl(val url: String) : BannersResult
    data class ShowChannel(val channelId: Long) : BannersResult
}
