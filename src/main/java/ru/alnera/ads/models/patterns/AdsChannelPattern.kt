/*
 * Immutable holder for a channel's list of ad patterns, empty by default.
 */
package ru.alnera.ads.models.patterns

import ru.alnera.ads.enums.AdsPatterns

data class AdsChannelPattern(
    val adsSdkList: List<AdsPatterns> = listOf()
)
