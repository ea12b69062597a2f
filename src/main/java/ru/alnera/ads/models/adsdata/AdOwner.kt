package ru.alnera.ads.models.adsdata

/**
 * Whose block it is: the app's own ad configuration (LIME) or the partner's (VALVORO).
 */
enum class AdOwner {
    LIME,
    VALVORO
}
