package ru.alnera.ads.slots.midroll.manifestparser.parsers.hls

import com.google.android.exoplayer2.source.hls.HlsManifest
import ru.alnera.ads.slots.midroll.manifestparser.data.Cue
import ru.alnera.ads.slots.midroll.manifestparser.data.ManifestData
import ru.alnera.ads.slots.midroll.manifestparser.parsers.base.Parser
import ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.finder.CueFinder
import ru.alnera.ads.utils.AdsLogger

/**
 * Finds the newest SCTE-35 cue of an HLS media playlist; no cue, or a payload that can't be
 * decoded, gives the empty Cue().
 */
internal class HlsParser : Parser() {

    private val cueFinder = CueFinder()

    override suspend fun parseManifest(manifestData: ManifestData): Cue {
        startTimeParsing = System.currentTimeMillis()
        return try {
            cueFinder.findCue(manifestData.manifest as HlsManifest, manifestData.playerPosition) ?: Cue()
        } catch (e: Exception) {
            AdsLogger.w("ads_parser", "HLS cue not parsed: $e")
            Cue()
        }
    }
}
