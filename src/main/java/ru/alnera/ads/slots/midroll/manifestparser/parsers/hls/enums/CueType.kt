/*
 * Kinds of cue, keyed by the SCTE-35 unique program id: Federal is 3, Regional is 1, and Undefined
 * carries any id, with -1 as its default.
 */
package ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.enums

internal sealed class CueType {
    data object Federal : CueType() {

        override val uniqueProgramId: Int = 3
    }

    data object Regional : CueType() {

        override val uniqueProgramId: Int = 1
    }

    data class Undefined(
        override val uniqueProgramId: Int = -1
    ) : CueType()

    abstract val uniqueProgramId: Int
}
