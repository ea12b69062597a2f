/*
 * Holds mid-roll slot settings as read-only properties with defaults, and logs them verbosely
 * once, when constructed.
 */
package ru.alnera.ads.models.patterns.slotsPatterns

import ru.alnera.ads.enums.AdsPatterns
import ru.alnera.ads.enums.LgType
import ru.alnera.ads.utils.AdsLogger

internal class MidRollDataPattern(
    val adsPatterns: List<AdsPatterns> = emptyList(),
    val waitToAds: Boolean = true,
    val finishOnTimer: Boolean = true,
    val lgType: LgType = LgType.LIME,
    val adsAfterValvoro: Boolean = false,
    val delay: Long = 0L,
    val midToEndScte: Boolean = false,
    val scte35Actions: List<Int>? = emptyList(),
    val disallowedUPID: List<Int> = emptyList()
) {
    init {
        // Properties are assigned before init runs, so the log shows the values that were passed
        // in.
        AdsLogger.v("ads_midroll_pattern", this.toString())
    }

    override fun toString(): String {
        // Prints only the scalar settings and leaves out the three lists; trimMargin strips each
        // line up to its '|' and drops the blank first and last lines.
        return """
        |MidRollDataPattern:
        |waitToAds is $waitToAds
        |finishOnTimer is $finishOnTimer
        |lgType is ${lgType.name}
        |adsAfterValvoro is $adsAfterValvoro
        |delay is $delay
        |midToEndScte35 is $midToEndScte
        """.trimMargin()
    }
}
