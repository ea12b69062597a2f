/*
 * Common base for manifest parsers: each one turns ManifestData into a non-null Cue, and
 * startTimeParsing starts at zero.
 */
package ru.alnera.ads.slots.midroll.manifestparser.parsers.base

import ru.alnera.ads.slots.midroll.manifestparser.data.Cue
import ru.alnera.ads.slots.midroll.manifestparser.data.ManifestData

internal abstract class Parser {

    var startTimeParsing: Long = 0L

    abstract suspend fun parseManifest(manifestData: ManifestData): Cue
}
