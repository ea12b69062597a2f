package ru.alnera.ads.slots.midroll.manifestparser.parsers.dash

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import ru.alnera.ads.slots.midroll.manifestparser.data.Cue
import ru.alnera.ads.slots.midroll.manifestparser.data.ManifestData
import ru.alnera.ads.slots.midroll.manifestparser.parsers.base.Parser
import ru.alnera.ads.slots.midroll.manifestparser.sctedecoder.Scte35Decoder
import ru.alnera.ads.slots.midroll.manifestparser.tools.CueDeterminator

/**
 * Finds the newest SCTE-35 event of a DASH manifest (event streams whose scheme names scte35; the
 * payload is the event's Binary element or its base64 message data) that is ahead of the player or
 * still running. Times are on the manifest's period timeline, as the player position is. No such
 * event gives the empty Cue().
 */
internal class DashParser : Parser() {

    private val decoder = Scte35Decoder()
    private val binary = Regex("Binary[^>]*>\\s*([^<\\s]+)")

    override suspend fun parseManifest(manifestData: ManifestData): Cue {
        startTimeParsing = System.currentTimeMillis()
        val manifest = manifestData.manifest as DashManifest

        for (p in manifest.periodCount - 1 downTo 0) {
            val period = manifest.getPeriod(p)
            for (stream in period.eventStreams.reversed()) {
                if (!stream.schemeIdUri.contains("scte35", ignoreCase = true)) continue
                for (i in stream.events.indices.reversed()) {
                    val event = stream.events[i]
                    val text = String(event.messageData, Charsets.UTF_8)
                    val payload = binary.find(text)?.groupValues?.get(1) ?: text
                    val splice = try {
                        decoder.base64Decode(payload).spliceInsert
                    } catch (e: Exception) {
                        continue
                    }
                    var duration = (splice.breakDuration.duration_sec * 1000).toLong()
                    if (duration <= 0L && event.durationMs != C.TIME_UNSET) duration = event.durationMs
                    val startMs = period.startMs + stream.presentationTimesUs[i] / 1000
                    val delay = startMs - manifestData.playerPosition
                    if (duration <= 0L || delay + duration <= 0L) continue
                    return Cue(
                        cueType = CueDeterminator.getCueType(splice.uniqueProgramID),
                        cueId = event.id.toString(),
                        delayToStart = maxOf(delay, 0L),
                        instantTime = duration,
                        startProgramTime = if (manifest.availabilityStartTimeMs == C.TIME_UNSET) 0L
                        else manifest.availabilityStartTimeMs + startMs
                    )
                }
            }
        }
        return Cue()
    }
}
