package ru.alnera.ads.slots.midroll.manifestparser.data

import ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.enums.CueType

/**
 * An ad break found in a manifest: the delay from now to its start and its length, both in ms
 * (instantTime is the length, also read as cueDuration), and its start in program time (epoch ms,
 * 0 when unknown). Cue() is the empty result of a manifest without cues.
 */
internal data class Cue(
    val cueType: CueType = CueType.Undefined(),
    val cueId: String = "",
    val delayToStart: Long = 0L,
    val instantTime: Long = 0L,
    val startProgramTime: Long = 0L
) {
    val cueDuration: Long
        get() = instantTime
}
