/*
 * Immutable pre-roll settings where every field has a default, so a no-argument instance has no
 * patterns, zero ads, and both slot counters starting at 1.
 */
package ru.alnera.ads.models.patterns.slotsPatterns

import ru.alnera.ads.enums.AdsPatterns

/**
 * Equality and copy() cover all thirteen fields; maxPrerollLengthMs and slotLengthPreMs stay null
 * unless set.
 */
data class PreRollDataPattern(
    val adsPatterns: List<AdsPatterns> = listOf(),
    val adsAmount: Int = 0,
    val allowNotTargetAds: Boolean = true,
    val showDisableAdsButton: Boolean = false,
    val waitToAds: Boolean = true,
    val videoAdTimeoutMill: Int = 30_000,
    val slotNumberToStartInstreamAd: Int = 1,
    val slotNumberToStartInterstitialAd: Int = 1,
    val maxPrerollLengthMs: Long? = null,
    val prerollImplementation: Int = 0,
    val showBeforeStream: Boolean = false,
    val slotLengthPreMs: Long? = null,
    val internalVideoTimeoutMs: Long = 0L
)
