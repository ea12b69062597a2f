package ru.alnera.ads.slots.midroll.manifestparser.sctedecoder

import dat.sdk.library.sctedecoder.Scte35DecoderSimplified
import dat.sdk.library.sctedecoder.SpliceInfoSection
import ru.alnera.ads.utils.AdsLogger

/**
 * Decodes a manifest's SCTE-35 payload (base64, or 0x hex) with the splice_info_section reader;
 * throws DecodingException when the payload is none.
 */
internal class Scte35Decoder(private val showLog: Boolean = false) {

    fun base64Decode(encoded: String): SpliceInfoSection {
        val section = Scte35DecoderSimplified.base64Decode(encoded)
        if (showLog) {
            AdsLogger.d(
                tag = "ads_scte_decoder",
                message = "command ${section.spliceCommandType}, event ${section.spliceInsert.spliceEventID}, " +
                    "duration ${section.spliceInsert.breakDuration.duration_sec} s, upid ${section.spliceInsert.uniqueProgramID}"
            )
        }
        return section
    }
}
