package ru.alnera.ads

import android.net.Uri
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import dat.sdk.library.sctedecoder.DecodingException
import dat.sdk.library.sctedecoder.Scte35DecoderSimplified
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import alnera.ru.ctv.AppTestRunner
import ru.alnera.ads.slots.midroll.manifestparser.data.Cue
import ru.alnera.ads.slots.midroll.manifestparser.data.ManifestData
import ru.alnera.ads.slots.midroll.manifestparser.managment.ManifestManager
import ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.enums.CueType

/**
 * Issue 13: the ad libraries' own logic (ru.alnera.ads, dat.sdk.library, tv.alnera.*), through
 * their classes as their callers build them, on manifests, configurations and servers the tests
 * make.
 */
@RunWith(AppTestRunner::class)
class AdsLibraryTest {

    // ---- job 1: SCTE-35 cues of HLS manifests (ru.alnera.ads) ----

    @Test
    fun hlsDaterangeCueGivesDelayDurationAndType() {
        val cue = parse(
            hls(
                "#EXT-X-PROGRAM-DATE-TIME:2024-05-01T12:00:00.000Z",
                "#EXTINF:6.000,", "1.ts",
                daterange("\"break-1\"", "2024-05-01T12:00:20.000Z", "SCTE35-OUT=" + hex(splice(upid = 3, seconds = 30))),
                "#EXTINF:6.000,", "2.ts"
            ),
            position = 5_000
        )
        assertEquals(Cue(CueType.Federal, "\"break-1\"", 15_000, 30_000, time("2024-05-01T12:00:20")), cue)
        assertEquals(30_000, cue!!.cueDuration)
    }

    @Test
    fun hlsDaterangeEdges() {
        val anchor = "#EXT-X-PROGRAM-DATE-TIME:2024-05-01T12:00:00.000Z"
        val out30 = "SCTE35-OUT=" + hex(splice(upid = 1, seconds = 30))
        // without a program date time there is no anchor: no cue
        assertEquals(Cue(), parse(hls(daterange("\"a\"", "2024-05-01T12:00:20Z", out30), "#EXTINF:6,", "1.ts"), 0))
        // a break that is over is no cue; one that runs still counts from now with its full length
        assertEquals(Cue(), parse(hls(anchor, daterange("\"a\"", "2024-05-01T11:59:00Z", out30), "#EXTINF:6,", "1.ts"), 0))
        assertEquals(
            Cue(CueType.Regional, "\"a\"", 0, 30_000, time("2024-05-01T11:59:50")),
            parse(hls(anchor, daterange("\"a\"", "2024-05-01T11:59:50Z", out30), "#EXTINF:6,", "1.ts"), 0)
        )
        // overlapping cues: the newest tag wins
        val newest = parse(
            hls(
                anchor, daterange("\"old\"", "2024-05-01T12:00:10Z", out30), "#EXTINF:6,", "1.ts",
                daterange("\"new\"", "2024-05-01T12:00:30Z", "SCTE35-OUT=" + hex(splice(upid = 7, seconds = 20))),
                "#EXTINF:6,", "2.ts"
            ), 0
        )
        assertEquals(Cue(CueType.Undefined(7), "\"new\"", 30_000, 20_000, time("2024-05-01T12:00:30")), newest)
        // no break duration in the splice: PLANNED-DURATION gives it
        assertEquals(
            45_000,
            parse(
                hls(anchor, daterange("\"p\"", "2024-05-01T12:00:10Z", "PLANNED-DURATION=45.5,SCTE35-OUT=" + hex(splice(upid = 3, seconds = 0))), "#EXTINF:6,", "1.ts"),
                0
            )!!.cueDuration
        )
    }

    @Test
    fun hlsCueTagsCountDelayFromTheWindow() {
        val payload = base64(splice(upid = 3, seconds = 20))
        // window 4 x 6 s = 24 s; the cue stands before the last two segments (12 s): 24 - 12 - 2 = 10 s
        val tags = arrayOf("#EXTINF:6,", "1.ts", "#EXTINF:6,", "2.ts", "#EXTINF:6,", "3.ts", "#EXTINF:6,", "4.ts")
        val cueOut = tags.copyOf().also { it[4] = "#EXT-X-SCTE35:CUE=\"$payload\",CUE-OUT=YES\n#EXTINF:6," }
        assertEquals(Cue(CueType.Federal, "\"$payload\"", 10_000, 20_000, 0), parse(hls(*cueOut), 2_000))
        val oatcls = tags.copyOf().also { it[4] = "#EXT-OATCLS-SCTE35:$payload\n#EXTINF:6," }
        assertEquals(Cue(CueType.Federal, payload, 10_000, 20_000, 0), parse(hls(*oatcls), 2_000))
        // a manifest that is neither HLS nor DASH has no parser
        assertNull(runBlocking { ManifestManager.ManifestFactory("text").build().parseManifest(ManifestData("text", 0)) })
    }

    @Test
    fun scte35Decoder() {
        val bytes = splice(upid = 3, seconds = 30, availNum = 2, eventId = 77)
        val fromBase64 = Scte35DecoderSimplified.base64Decode(base64(bytes))
        val fromHex = Scte35DecoderSimplified.base64Decode("\"" + hex(bytes) + "\"")
        for (s in listOf(fromBase64, fromHex)) {
            assertEquals(30.0, s.spliceInsert.breakDuration.duration_sec, 0.0)
            assertEquals(3, s.spliceInsert.uniqueProgramID)
            assertEquals(2, s.spliceInsert.availNum)
            assertEquals(1, s.spliceInsert.outOfNetworkIndicator)
            assertEquals(77L, s.spliceInsert.spliceEventID)
        }
        assertEquals(0, Scte35DecoderSimplified.base64Decode(base64(splice(upid = 3, seconds = 0, out = false))).spliceInsert.outOfNetworkIndicator)
        assertThrows(DecodingException::class.java) { Scte35DecoderSimplified.base64Decode("CUE-OUT=YES") }
        assertThrows(DecodingException::class.java) { Scte35DecoderSimplified.base64Decode(base64(bytes.copyOf(10))) }
    }

    // ---- helpers ----

    private fun parse(manifest: HlsManifest, position: Long): Cue? = runBlocking {
        ManifestManager.ManifestFactory(manifest).build().parseManifest(ManifestData(manifest, position))
    }

    private fun hls(vararg lines: String): HlsManifest {
        val text = (listOf("#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:6", "#EXT-X-MEDIA-SEQUENCE:1") + lines).joinToString("\n")
        val media = HlsPlaylistParser().parse(Uri.parse("https://stream.playlist.example/live.m3u8"), text.byteInputStream()) as HlsMediaPlaylist
        val constructor = HlsManifest::class.java.getDeclaredConstructor(HlsMultivariantPlaylist::class.java, HlsMediaPlaylist::class.java)
        constructor.isAccessible = true
        return constructor.newInstance(null, media)
    }

    private fun daterange(id: String, start: String, rest: String) = "#EXT-X-DATERANGE:ID=$id,START-DATE=\"$start\",$rest"

    private fun time(local: String) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(local)!!.time

    private fun base64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    private fun hex(bytes: ByteArray) = "0x" + bytes.joinToString("") { "%02X".format(it) }

    /** An SCTE-35 splice_info_section with an immediate program splice_insert, as encoders write it. */
    private fun splice(upid: Int, seconds: Int, availNum: Int = 0, eventId: Long = 1, out: Boolean = true): ByteArray {
        val bits = StringBuilder()
        fun u(n: Int, v: Long) = bits.append(java.lang.Long.toBinaryString(v).padStart(64, '0').takeLast(n))
        val command = if (seconds > 0) 15 else 10
        u(8, 0xFC); u(4, 3); u(12, 11L + command + 2 + 4); u(8, 0); u(7, 0); u(33, 0); u(8, 0); u(12, 0xFFF)
        u(12, command.toLong()); u(8, 5)
        u(32, eventId); u(1, 0); u(7, 0x7F)
        u(1, if (out) 1 else 0); u(1, 1); u(1, if (seconds > 0) 1 else 0); u(1, 1); u(4, 0xF)
        if (seconds > 0) { u(1, 1); u(6, 0x3F); u(33, seconds * 90_000L) }
        u(16, upid.toLong()); u(8, availNum.toLong()); u(8, 1); u(16, 0); u(32, 0)
        val bytes = ByteArrayOutputStream()
        bits.chunked(8).forEach { bytes.write(it.toInt(2)) }
        return bytes.toByteArray()
    }
}
