/*
 * Post-roll settings whose defaults give post-roll enabled, no disable-ads button and a 30_000
 * video ad timeout.
 */
package ru.alnera.ads.models.patterns.slotsPatterns

data class PostRollDataPattern(
    val showDisableAdsButton: Boolean = false,
    val postRollEnabled: Boolean = true,
    val videoAdTimeoutMill: Int = 30_000
)
