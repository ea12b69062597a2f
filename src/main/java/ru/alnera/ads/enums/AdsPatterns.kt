package ru.alnera.ads.enums

/**
 * The kinds of ad a slot's sequence can hold (the configuration's ad-sequence codes).
 */
enum class AdsPatterns {
    INTERSTITIAL,
    VALVORO,
    NSK,
    DAT,
    VIDEO,
    INTERNAL_VIDEO,
    PIXEL
}
