package tv.alnera.banners.domain.model

/**
 * What a banner's button leads to.
 */
enum class BannerType {
    SUBSCRIPTION,
    SUBSCRIPTIONS,
    URL,
    INTERNAL_URL,
    CHANNEL,
}

/**
 * Types whose button offers a subscription; their button is drawn as the subscription button.
 */
val SUBSCRIPTION_BANNER_TYPES: Set<BannerType> = setOf(BannerType.SUBSCRIPTION, BannerType.SUBSCRIPTIONS)
