package ru.alnera.ads.models.patterns.slotsPatterns

/**
 * Defaults: exit roll on, no disable-ads button, 30_000 ms (30 s) timeout.
 */
data class ExitRollDataPattern(
    val showButtonAndText: Boolean = false,
    val exitFsEnabled: Boolean = true,
    val videoAdTimeoutMill: Int = 30_000
)
