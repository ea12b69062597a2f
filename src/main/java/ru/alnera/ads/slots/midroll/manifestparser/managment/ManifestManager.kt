/*
 * Chooses an HLS or DASH parser for a manifest and runs it to get a Cue. ManifestFactory asks
 * ManifestDeterminator for the manifest's type when it is constructed and maps that type to
 * HlsParser, DashParser or null. build() hands that choice to a new ManifestManager. The factory's
 * parser is a var, so it can be replaced before build(). parseManifest is a suspend call that logs
 * the chosen parser and then delegates to it.
 */
package ru.alnera.ads.slots.midroll.manifestparser.managment

import ru.alnera.ads.slots.midroll.manifestparser.data.Cue
import ru.alnera.ads.slots.midroll.manifestparser.data.ManifestData
import ru.alnera.ads.slots.midroll.manifestparser.enums.ManifestTypes
import ru.alnera.ads.slots.midroll.manifestparser.parsers.base.Parser
import ru.alnera.ads.slots.midroll.manifestparser.parsers.dash.DashParser
import ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.HlsParser
import ru.alnera.ads.slots.midroll.manifestparser.tools.ManifestDeterminator
import ru.alnera.ads.utils.AdsLogger

internal class ManifestManager(private var parser: Parser?) {

    /**
     * Parse manifest to specific Cue object
     * @param manifestData object with manifest data for parsing ManifestData.kt
     * @return Cue object, or null if there is no parser for the manifest
     */
    suspend fun parseManifest(manifestData: ManifestData): Cue? {
        AdsLogger.i(
            tag = "ads_parser",
            message = "Start parsing manifest, parse type: $parser"
        )
        // With an unsupported manifest the parser is null, so the result is null and nothing is
        // parsed.
        return parser?.parseManifest(manifestData)
    }

    class ManifestFactory(
        manifest: Any
    ) {

        var parser: Parser? = when (ManifestDeterminator.getManifestType(manifest)) {
            ManifestTypes.HLS_MANIFEST -> HlsParser()
            ManifestTypes.DASH_MANIFEST -> DashParser()
            ManifestTypes.UNSUPPORTED -> null
        }

        fun build(): ManifestManager {
            return ManifestManager(
                parser = parser
            )
        }
    }
}
