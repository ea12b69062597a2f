/*
 * Exercises the ad libraries under Robolectric: SCTE-35 cue parsing of HLS manifests, the second
 * SDK's cue parser, cue store and mid-roll scheduling, the mapping and Room storage of the ads
 * configuration, analytics URL filling, VAST scanning, cookie keeping and the partner
 * pre-processor. Manifests are built as text by hls() and parsed with ExoPlayer, and SCTE-35
 * payloads come from splice(), encoded by base64() or hex(). Time-driven code is advanced with
 * idle(), which moves the paused main looper's clock, so callbacks recorded by MidrollHost and
 * Scanner can be checked at exact moments. Several libraries keep global state (DatConfiguration,
 * AdsTuning.tvMode, ValvoroTv, PrerollSlotCounter, MyTracker events), so tests set it first or
 * compare against counts read beforehand.
 */
package ru.alnera.ads

import alnera.ru.ctv.AppTestRunner
import android.net.Uri
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import com.my.tracker.MyTracker
import com.yandex.mobile.ads.video.ValvoroAdViewerPreProcessorImpl
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IAllowMidrolls
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IDurationChecker
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IManifest
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IPreLoader
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.manifest.DashDataObject
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.manifest.ManifestManager as DatManifestManager
import dat.sdk.library.adsmanagment.ads.parent.interfaces.IMidrollShow
import dat.sdk.library.adsmanagment.ads.parent.interfaces.IVastClose
import dat.sdk.library.adsmanagment.data.cue.CueParser
import dat.sdk.library.adsmanagment.data.cue.CueStorage
import dat.sdk.library.configurator.DatConfiguration
import dat.sdk.library.sctedecoder.DecodingException
import dat.sdk.library.sctedecoder.Scte35DecoderSimplified
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Base64
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.alnera.ads.api.data.database.AdsDatabase
import ru.alnera.ads.api.data.models.entities.AdsFastMidrollTimeoutsEntity
import ru.alnera.ads.api.data.models.entities.ads.AdsReplacementChannelsEntity
import ru.alnera.ads.api.data.models.mappers.adsChannelsMapToPreRollDataPattern
import ru.alnera.ads.api.data.models.mappers.adsSequenceToAdsPatterns
import ru.alnera.ads.api.data.models.mappers.mapListToFullScreenBlocks
import ru.alnera.ads.api.data.models.mappers.mapStringToAdsChannelPattern
import ru.alnera.ads.api.data.models.mappers.toAdsChannelsDefaultsEntity
import ru.alnera.ads.api.data.models.mappers.toAdsChannelsEntity
import ru.alnera.ads.api.data.models.mappers.toAdsEntity
import ru.alnera.ads.api.data.models.mappers.toMapInOne
import ru.alnera.ads.api.data.models.mappers.toTypeSdk
import ru.alnera.ads.api.data.models.mappers.tofastMidrollTimeouts
import ru.alnera.ads.api.data.models.parsers.ads.AdsChannelsDefaultsParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsChannelsParser
import ru.alnera.ads.api.data.models.parsers.ads.AdsParser
import ru.alnera.ads.enums.AdsPatterns.DAT
import ru.alnera.ads.enums.AdsPatterns.INTERNAL_VIDEO
import ru.alnera.ads.enums.AdsPatterns.INTERSTITIAL
import ru.alnera.ads.enums.AdsPatterns.NSK
import ru.alnera.ads.enums.AdsPatterns.PIXEL
import ru.alnera.ads.enums.AdsPatterns.VALVORO
import ru.alnera.ads.enums.AdsPatterns.VIDEO
import ru.alnera.ads.models.adsdata.AdOwner
import ru.alnera.ads.models.adsdata.AdsSlotType
import ru.alnera.ads.models.patterns.AdsChannelPattern
import ru.alnera.ads.models.patterns.slotsPatterns.PreRollDataPattern
import ru.alnera.ads.slots.midroll.manifestparser.data.Cue
import ru.alnera.ads.slots.midroll.manifestparser.data.ManifestData
import ru.alnera.ads.slots.midroll.manifestparser.managment.ManifestManager
import ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.enums.CueType
import ru.alnera.ads.utils.AdsTuning
import ru.alnera.ads.utils.PrerollSlotCounter
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.NoBannerContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.VASTContentProvider
import stubs.server.AppServer
import tv.alnera.hbb.vast.ScannerListener
import tv.alnera.hbb.vast.VastScanner
import tv.alnera.lime_vast.data.VastResult
import tv.alnera.lime_vast.okhttp.Client
import tv.alnera.lime_vast.okhttp.UserAgent
import tv.alnera.vitrinaevents.ValvoroEventsManager
import tv.alnera.vitrinaevents.ValvoroTv
import tv.alnera.vitrinaevents.valvoroAnalytics.data.tnsData.TnsData
import tv.alnera.vitrinaevents.valvoroAnalytics.data.tnsData.TnsEvent
import tv.alnera.vitrinaevents.valvoroAnalytics.data.valvoroData.ValvoroData
import tv.alnera.vitrinaevents.valvoroAnalytics.data.valvoroData.ValvoroEvent

/**
 * The ad libraries' own logic (ru.alnera.ads, dat.sdk.library, tv.alnera.*), through
 * their classes as their callers build them, on manifests, configurations and servers the tests
 * make.
 */
@RunWith(AppTestRunner::class)
class AdsLibraryTest {

    // ---- SCTE-35 cues of HLS manifests (ru.alnera.ads) ----

    @Test
    fun hlsDaterangeCueGivesDelayDurationAndType() {
        // The anchor is 12:00:00 and the break starts at 12:00:20, 20 s later. With the position
        // at 5_000 ms the expected delay is 20_000 - 5_000 = 15_000. The splice carries upid 3 and
        // a 30 s break.
        val cue = parse(
            hls(
                "#EXT-X-PROGRAM-DATE-TIME:2024-05-01T12:00:00.000Z",
                "#EXTINF:6.000,", "1.ts",
                daterange("\"break-1\"", "2024-05-01T12:00:20.000Z", "SCTE35-OUT=" + hex(splice(upid = 3, seconds = 30))),
                "#EXTINF:6.000,", "2.ts"
            ),
            position = 5_000
        )
        // Cue fields in order are the type, the DATERANGE ID with its quotes kept, the start
        // delay, the duration in ms and the start time. Upid 3 maps to CueType.Federal.
        assertEquals(Cue(CueType.Federal, "\"break-1\"", 15_000, 30_000, time("2024-05-01T12:00:20")), cue)
        assertEquals(30_000, cue!!.cueDuration)
    }

    @Test
    fun hlsDaterangeEdges() {
        // Every case but the first starts from this anchor, so at position 0 the expected delay
        // equals the gap between the anchor and START-DATE.
        val anchor = "#EXT-X-PROGRAM-DATE-TIME:2024-05-01T12:00:00.000Z"
        // Upid 1 comes back as CueType.Regional in the running-break case below.
        val out30 = "SCTE35-OUT=" + hex(splice(upid = 1, seconds = 30))
        // without a program date time there is no anchor: no cue
        assertEquals(Cue(), parse(hls(daterange("\"a\"", "2024-05-01T12:00:20Z", out30), "#EXTINF:6,", "1.ts"), 0))
        // a break that is over is no cue; one that runs still counts from now with its full length
        assertEquals(Cue(), parse(hls(anchor, daterange("\"a\"", "2024-05-01T11:59:00Z", out30), "#EXTINF:6,", "1.ts"), 0))
        // This break began at 11:59:50 and lasts 30 s, so it runs until 12:00:20. At position 0 it
        // is still on: the delay is 0 and the duration stays the full 30_000, not the 20 s left.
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
        // The later tag ("new", 12:00:30, upid 7, 20 s) replaces the earlier one, and upid 7,
        // which has no named type, comes back as CueType.Undefined(7). In the case below,
        // PLANNED-DURATION=45.5 yields 45_000, so the half second is dropped.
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
        // Here the payload goes into the tags as base64, with upid 3 and 20 s. Every expected cue
        // below is Federal with duration 20_000 and start time 0, since these tags carry no
        // program date time.
        val payload = base64(splice(upid = 3, seconds = 20))
        // window 4 x 6 s = 24 s; the cue stands before the last two segments (12 s): 24 - 12 - 2 = 10 s
        val tags = arrayOf("#EXTINF:6,", "1.ts", "#EXTINF:6,", "2.ts", "#EXTINF:6,", "3.ts", "#EXTINF:6,", "4.ts")
        // Index 4 is the third #EXTINF, so the marker lands before segment 3 and two 6 s segments
        // follow it. The replacement keeps its #EXTINF on a second line, so the window stays four
        // segments.
        val cueOut = tags.copyOf().also { it[4] = "#EXT-X-SCTE35:CUE=\"$payload\",CUE-OUT=YES\n#EXTINF:6," }
        // With #EXT-X-SCTE35 the cue id is the CUE attribute value with its quotes, here the
        // quoted payload.
        assertEquals(Cue(CueType.Federal, "\"$payload\"", 10_000, 20_000, 0), parse(hls(*cueOut), 2_000))
        val oatcls = tags.copyOf().also { it[4] = "#EXT-OATCLS-SCTE35:$payload\n#EXTINF:6," }
        // With #EXT-OATCLS-SCTE35 the id is the bare payload, without quotes.
        assertEquals(Cue(CueType.Federal, payload, 10_000, 20_000, 0), parse(hls(*oatcls), 2_000))
        // an older cue tag leaves the newest one's break alone
        val older = oatcls.copyOf().also { it[2] = "#EXT-OATCLS-SCTE35:" + base64(splice(upid = 1, seconds = 40)) + "\n#EXTINF:6," }
        // The 40 s marker at index 2 stands earlier in the list. The result still has the 10_000
        // delay and 20_000 duration of the marker at index 4.
        assertEquals(Cue(CueType.Federal, payload, 10_000, 20_000, 0), parse(hls(*older), 2_000))
        // a manifest that is neither HLS nor DASH has no parser
        assertNull(runBlocking { ManifestManager.ManifestFactory("text").build().parseManifest(ManifestData("text", 0)) })
    }

    @Test
    fun scte35Decoder() {
        // availNum 2 and eventId 77 differ from the defaults, so each decoded field is checked
        // against a distinct value.
        val bytes = splice(upid = 3, seconds = 30, availNum = 2, eventId = 77)
        val fromBase64 = Scte35DecoderSimplified.base64Decode(base64(bytes))
        // base64Decode takes both forms: plain base64, and a quoted string of "0x" followed by hex
        // digits.
        val fromHex = Scte35DecoderSimplified.base64Decode("\"" + hex(bytes) + "\"")
        for (s in listOf(fromBase64, fromHex)) {
            // breakDuration is 30.0 seconds because splice() wrote 30 × 90_000 ticks of the 90 kHz
            // clock.
            assertEquals(30.0, s.spliceInsert.breakDuration.duration_sec, 0.0)
            assertEquals(3, s.spliceInsert.uniqueProgramID)
            assertEquals(2, s.spliceInsert.availNum)
            // outOfNetworkIndicator is 1 because out defaults to true in splice(). The check after
            // the loop covers out = false, which decodes to 0.
            assertEquals(1, s.spliceInsert.outOfNetworkIndicator)
            assertEquals(77L, s.spliceInsert.spliceEventID)
        }
        assertEquals(0, Scte35DecoderSimplified.base64Decode(base64(splice(upid = 3, seconds = 0, out = false))).spliceInsert.outOfNetworkIndicator)
        // Text that is neither base64 nor hex makes the decoder throw DecodingException instead of
        // returning a partial result. The same holds for a payload cut to its first 10 bytes.
        assertThrows(DecodingException::class.java) { Scte35DecoderSimplified.base64Decode("CUE-OUT=YES") }
        assertThrows(DecodingException::class.java) { Scte35DecoderSimplified.base64Decode(base64(bytes.copyOf(10))) }
    }

    // ---- the second SDK's cue parser, store and mid-roll scheduling (dat.sdk.library) ----

    @Test
    fun datMidrollIsScheduledFromTheManifestCue() {
        // DatConfiguration is set through a static call, so each dat test sets it first. Going by
        // the checks below, the last argument, 2_000 ms, is how long before the break the mid-roll
        // is shown.
        DatConfiguration.setMidrollConfiguration("dat-1", 3, 1, true, true, 2_000)
        val host = MidrollHost()
        val manager = host.manager
        // The timing matches the HLS case above. START-DATE is 20 s after the anchor and the
        // position passed below is 5 s, which leaves 15 s until the break. The splice carries upid
        // 3, 30 s and availNum 4.
        val tags = arrayListOf(
            "#EXT-X-PROGRAM-DATE-TIME:2024-05-01T12:00:00.000Z", "#EXTINF:6.000,",
            "#EXT-X-DATERANGE:ID=\"b1\",START-DATE=\"2024-05-01T12:00:20Z\",SCTE35-OUT=" + base64(splice(upid = 3, seconds = 30, availNum = 4)),
            "#EXTINF:6.000,"
        )
        // The result arrives through callbacks, so await polls the recorded calls while idling the
        // looper until loadFirstAds appears.
        manager.hlsTaskCatchingTags(tags, 5_000)
        host.await("loadFirstAds")
        // Before loading, the manager hands the host the cue's upid, avail number and duration in
        // ms, in that order.
        assertEquals(listOf("setUpid 3", "setAvailNumber 4", "setDurationMidroll 30000"), host.calls.take(3))
        // 15 s before the break, less the time the parse took
        val untilBreak = host.calls[3].removePrefix("loadFirstAds ").toLong()
        // loadFirstAds gets the time left until the break, which is 15_000 less however long
        // parsing took. The range allows up to 2 s for that.
        assertTrue("$untilBreak", untilBreak in 13_000..15_000)
        // shown 2 s (the configured delay) before the break; closed 1.5 s after its end
        idle(untilBreak - 2_000 - 1)
        assertEquals(4, host.calls.size)
        // The last millisecond fires the show: first a start event, then needShowMidrolls with
        // 31_500, which is the 30_000 break plus 1_500.
        idle(1)
        assertEquals(listOf("needSendStartEvent", "needShowMidrolls 31500"), host.calls.drop(4))
        // MidrollHost answered needShowMidrolls with launchStopAds(31_500), so after 31.5 s of
        // looper time the close callback fires.
        idle(31_500)
        assertEquals("needCloseVastAdsByTime", host.calls.last())
        // the same manifest again is not parsed again
        val tracked = MyTracker.events().size
        // Sends a copy of the same tags at a later position. The 200 ms sleep gives any background
        // parse time to finish, and idle(0) runs whatever it posted.
        manager.hlsTaskCatchingTags(ArrayList(tags), 9_000)
        Thread.sleep(200)
        idle(0)
        assertEquals(tracked, MyTracker.events().size)
        // These are still the seven calls of the first pass: three setters, loadFirstAds, the
        // start event, the show and the close.
        assertEquals(7, host.calls.size)
        // The first parse logged a cue event whose UpidKey attribute is "3".
        assertTrue(MyTracker.events().any { it.name == "CUE_PARSING_EVENT_NAME" && it.attributes["UpidKey"] == "3" })
    }

    @Test
    fun datCueParserRules() {
        // Unlike the other dat tests, this one passes false as the fifth argument. Under it, the
        // upid 1 case below finds nothing.
        DatConfiguration.setMidrollConfiguration("dat-1", 3, 1, true, false, 0)
        // Builds an anchored DATERANGE list from the given anchor text, start and upid, with a 30
        // s splice written in hex.
        fun daterangeTags(anchor: String, start: String, upid: Int) = arrayListOf(
            "#EXT-X-PROGRAM-DATE-TIME:$anchor", "#EXTINF:6.000,",
            "#EXT-X-DATERANGE:ID=\"c\",START-DATE=\"$start\",SCTE35-OUT=" + hex(splice(upid = upid, seconds = 30)), "#EXTINF:6.000,"
        )
        // The anchor uses a +0000 offset instead of Z and is still read. The start is 20 s after
        // it, so the 5 s position gives a delay of 15000, and upid comes back as the string "3".
        val cue = CueParser.findCueInTags(daterangeTags("2024-05-01T12:00:00.000+0000", "2024-05-01T12:00:20Z", 3), 5_000).single()
        assertEquals(listOf("\"c\"", "15000", "30000", "3"), listOf(cue.cueDateRangeId, "${cue.startDelay}", "${cue.cueDuration}", cue.upid))
        // a regional break while regional mid-rolls are off, an unknown upid, a break already begun: none
        assertTrue(CueParser.findCueInTags(daterangeTags("2024-05-01T12:00:00.000Z", "2024-05-01T12:00:20Z", 1), 0).isEmpty())
        assertTrue(CueParser.findCueInTags(daterangeTags("2024-05-01T12:00:00.000Z", "2024-05-01T12:00:20Z", 9), 0).isEmpty())
        // Position 20_000 equals the 20 s gap, so the delay would be 0. The ru.alnera parser above
        // keeps a running break at delay 0, but this parser returns nothing.
        assertTrue(CueParser.findCueInTags(daterangeTags("2024-05-01T12:00:00.000Z", "2024-05-01T12:00:20Z", 3), 20_000).isEmpty())
        // no DATERANGE: the segments before the marker, less the position
        val payload = base64(splice(upid = 3, seconds = 20, eventId = 42))
        // Two 6 s segments precede the marker, giving 12_000 ms, and the 2_000 position brings
        // that to 10_000. Without a DATERANGE the id is the splice's event id, 42.
        val oatcls = CueParser.findCueInTags(
            arrayListOf("#EXTINF:6.000,", "#EXTINF:6.000,", "#EXT-OATCLS-SCTE35:$payload", "#EXTINF:6.000,"), 2_000
        ).single()
        assertEquals(listOf("42", "10000", "20000"), listOf(oatcls.cueDateRangeId, "${oatcls.startDelay}", "${oatcls.cueDuration}"))
        // an older marker leaves the newest one's break alone; a newer marker after a DATERANGE adds no second cue
        val older = CueParser.findCueInTags(arrayListOf(
            "#EXTINF:6.000,", "#EXT-OATCLS-SCTE35:" + base64(splice(upid = 3, seconds = 40, eventId = 41)), "#EXTINF:6.000,",
            "#EXT-OATCLS-SCTE35:$payload", "#EXTINF:6.000,"
        ), 2_000).single()
        // The 40 s marker (event 41) comes first, yet the single result is still event 42 with the
        // newest marker's 20 s.
        assertEquals(listOf("42", "10000", "20000"), listOf(older.cueDateRangeId, "${older.startDelay}", "${older.cueDuration}"))
        // Appends an OATCLS marker and a segment after the DATERANGE. Only the DATERANGE cue "c"
        // comes back.
        val both = daterangeTags("2024-05-01T12:00:00.000Z", "2024-05-01T12:00:20Z", 3).apply { add("#EXT-OATCLS-SCTE35:$payload"); add("#EXTINF:6.000,") }
        assertEquals("\"c\"", CueParser.findCueInTags(both, 5_000).single().cueDateRangeId)
        val cueOut = CueParser.findCueInTags(
            arrayListOf("#EXTINF:6.000,", "#EXT-X-SCTE35:CUE=\"$payload\",ID=\"s7\",CUE-OUT=YES", "#EXTINF:6.000,"), 1_000
        ).single()
        // One 6 s segment stands before the #EXT-X-SCTE35 tag, and the 1_000 position leaves 5000.
        // The id is the quoted ID attribute, not the CUE payload.
        assertEquals(listOf("\"s7\"", "5000"), listOf(cueOut.cueDateRangeId, "${cueOut.startDelay}"))
        // DASH: presentation time in timescale units, in milliseconds, plus time shift, less publish time and position
        val dash = CueParser.findCueInDash(DashDataObject(5, payload, 17_120_520_300_000, 10_000, 0, 1_712_052_000_000, 5_000, 20_000))
        assertEquals(listOf("5", "25000", "20000"), listOf(dash.cueDateRangeId, "${dash.startDelay}", "${dash.cueDuration}"))
        // the store keeps arrival order and skips a break it holds already
        val storage = CueStorage(LinkedList())
        storage.addCues(LinkedList(listOf(cue, oatcls)))
        // The copy of cue with duration 1 counts as the same break that the store already holds,
        // so only cueOut is added. A changed duration does not make a new break.
        storage.addCues(LinkedList(listOf(cue.copyWithNewDuration(1), cueOut)))
        // Drains the store by reading first and removing it until isEmpty holds, which gives the
        // arrival order cue, oatcls, cueOut.
        assertEquals(listOf(cue, oatcls, cueOut), generateSequence { if (storage.isEmpty) null else storage.first.also { storage.isEmptyAfterRemove() } }.toList())
        // On the now empty store, isEmptyAfterRemove answers false.
        assertFalse(storage.isEmptyAfterRemove())
    }

    @Test
    fun datCueWithoutDurationAsksForIt() {
        DatConfiguration.setMidrollConfiguration("dat-1", 3, 1, true, true, 0)
        val host = MidrollHost()
        // The splice has seconds = 0, so it carries no break duration, and no PLANNED-DURATION is
        // given. The manager has no length to schedule with.
        host.manager.hlsTaskCatchingTags(
            arrayListOf(
                "#EXT-X-PROGRAM-DATE-TIME:2024-05-01T12:00:00.000Z",
                "#EXT-X-DATERANGE:ID=\"d\",START-DATE=\"2024-05-01T12:00:10Z\",SCTE35-OUT=" + base64(splice(upid = 3, seconds = 0, availNum = 2)),
                "#EXTINF:6.000,"
            ), 0
        )
        // The manager asks the host for the duration, passing the upid 3 and the avail number 2.
        host.await("requestDuration 3 2")
        // Supplying 20_000 resumes the flow with the same setter calls a parsed duration would
        // produce.
        host.manager.useNewDuration(20_000)
        assertEquals(listOf("requestDuration 3 2", "setUpid 3", "setAvailNumber 2", "setDurationMidroll 20000"), host.calls.take(4))
        // The break is 10 s after the anchor at position 0. The range leaves up to 2 s for the
        // time spent waiting and parsing.
        assertTrue(host.calls[4], host.calls[4].removePrefix("loadFirstAds ").toLong() in 8_000..10_000)
    }

    /** The mid-roll side of the dat ManifestManager, as the SDK's mid-roll manager wires it. */
    private class MidrollHost : IAllowMidrolls, IPreLoader, IDurationChecker, IManifest, IVastClose, IMidrollShow {
        /**
         * Each callback appends one line. The list is synchronized so the test thread can read it
         * while callbacks append from other threads.
         */
        val calls: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
        /**
         * Registers this object for each of the manager's callback interfaces. The manager reaches
         * the host only through these registrations.
         */
        val manager = DatManifestManager().also {
            it.setAllowMidrolls(this); it.setDevMidrollInterface(this); it.setVastCloseInterface(this)
            it.setMidrollShowInterface(this); it.setIPreLoadInterface(this); it.setIDurationChecker(this)
        }

        override fun setUpid(upid: String) { calls += "setUpid $upid" }
        override fun setAvailNumber(availNumber: Int) { calls += "setAvailNumber $availNumber" }
        override fun setDurationMidroll(duration: Long) { calls += "setDurationMidroll $duration" }
        override fun loadFirstAds(jumpTime: Long) { calls += "loadFirstAds $jumpTime" }
        override fun requestDuration(id: String, availNum: Int) { calls += "requestDuration $id $availNum" }
        override fun needCloseVastAdsByTime() { calls += "needCloseVastAdsByTime" }
        override fun needSendStartEvent() { calls += "needSendStartEvent" }
        /**
         * Like the SDK's mid-roll manager, this answers a show request by starting the stop timer
         * with the same duration. That timer is what later fires needCloseVastAdsByTime.
         */
        override fun needShowMidrolls(duration: Long) {
            calls += "needShowMidrolls $duration"
            manager.launchStopAds(duration)
        }

        /**
         * Polls for up to 5 s for a call that starts with the given text, idling the main looper
         * each round so posted work runs. If none came, it fails and lists the recorded calls.
         */
        fun await(call: String) {
            val end = System.nanoTime() + 5_000_000_000
            while (calls.none { it.startsWith(call) } && System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertTrue("no $call in $calls", calls.any { it.startsWith(call) })
        }
    }


    // ---- the ads configuration, mapped and stored (ru.alnera.ads api.data) ----

    @Test
    fun adsConfigurationIsStoredAndMappedToPatterns() {
        // Uses an in-memory Room database. Main-thread queries are allowed because the DAOs are
        // called straight from the test thread.
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AdsDatabase::class.java)
            .allowMainThreadQueries().build()
        // These are the defaults, including the sequence 10, 20, 20, 40, 99 that the pattern
        // checks below trace.
        val defaults = AdsChannelsDefaultsParser(
            allowFirstStart = true, adsCount = 3, allowNotTargetAds = false, typeFinish = 0, typeStart = 0,
            beatBeforeStart = false, confirmGoToSite = false, returnToChannelIfNoads = true, showButtonAndText = true,
            showInterstitialTarget = false, adsLgType = 0, adsAmountPre = 2, adsSequencePre = listOf(10, 20, 20, 40, 99),
            adsWaitType = 1, exitFsEnabled = true, pauseRollEnabled = true, postRollEnabled = false, midToEndScte = false,
            adsSdkList = listOf(10, 20), isSendToMonitoring = true, videoAdTimeoutSec = 25,
            slotNumberToStartInterstitialAd = 2, slotNumberToStartInstreamAd = 3, maxPrerollLengthSec = 60
        )
        // This channel's own sequence is 11, 45, and it is stored as channel 5. Channel 6 is the
        // same channel with an empty sequence.
        val channel = AdsChannelsParser(
            allowFirstStart = true, adsCount = 1, allowNotTargetAds = true, showButtonAndText = false,
            showInterstitialTarget = false, adsLgType = 0, adsAmountPre = 1, adsSequencePre = listOf(11, 45),
            adsWaitType = 0, exitFsEnabled = false, pauseRollEnabled = false, postRollEnabled = true,
            isSendToMonitoring = false, videoAdTimeoutSec = 10, slotNumberToStartInterstitialAd = 1,
            slotNumberToStartInstreamAd = 1, maxPrerollLengthSec = -1
        )
        // Each DAO replace stores the mapped entity. The fast mid-roll map gives channel "5" the
        // timeout 7.
        db.adsChannelsDefaultsDao().replace(defaults.toAdsChannelsDefaultsEntity())
        db.adsChannelsDao().replace(mapOf("5" to channel, "6" to channel.copy(adsSequencePre = emptyList())).toAdsChannelsEntity())
        db.adsFastMidrollTimeoutsDao().replace(mapOf("5" to 7).tofastMidrollTimeouts())

        val storedDefaults = db.adsChannelsDefaultsDao().getAdsChannelsDefaults()
        // tvMode is global, so it is set here before mapping to keep another test's value from
        // carrying over.
        AdsTuning.tvMode = false
        // Channel 7 has no row, so the defaults apply. 10 becomes INTERSTITIAL, the two 20s become
        // VALVORO twice, 40 becomes VIDEO and 99 is dropped. The 25 s and 60 s limits become
        // 25_000 and 60_000 ms, and adsWaitType 1 gives waitToAds true.
        assertEquals(
            PreRollDataPattern(
                adsPatterns = listOf(INTERSTITIAL, VALVORO, VALVORO, VIDEO), adsAmount = 2, allowNotTargetAds = false,
                showDisableAdsButton = true, waitToAds = true, videoAdTimeoutMill = 25_000, slotNumberToStartInstreamAd = 3,
                slotNumberToStartInterstitialAd = 2, maxPrerollLengthMs = 60_000
            ),
            adsChannelsMapToPreRollDataPattern(db.adsChannelsDao().getAdsChannels(7), storedDefaults, false)
        )
        // a channel's own sequence wins; on a TV 11 is a video; a negative length means no limit
        val own = adsChannelsMapToPreRollDataPattern(db.adsChannelsDao().getAdsChannels(5), storedDefaults, true)!!
        // With the TV flag true, 11 maps to VIDEO and 45 to INTERNAL_VIDEO.
        assertEquals(listOf(VIDEO, INTERNAL_VIDEO), own.adsPatterns)
        // adsWaitType 0 gives waitToAds false, maxPrerollLengthSec -1 gives null, and 10 s becomes
        // 10_000 ms.
        assertEquals(listOf(false, null, 10_000), listOf(own.waitToAds, own.maxPrerollLengthMs, own.videoAdTimeoutMill))
        // a channel without a sequence of its own takes the defaults
        assertEquals(listOf(INTERSTITIAL, VALVORO, VALVORO, VIDEO), adsChannelsMapToPreRollDataPattern(db.adsChannelsDao().getAdsChannels(6), storedDefaults, false)!!.adsPatterns)
        // Channel 5 was stored with isSendToMonitoring false, and isNeedSendValvoroOnChannel
        // returns false for it.
        assertEquals(true, db.adsChannelsDao().isNeedSendValvoroOnChannel(5)?.not())
        // The stored default sequence is read back as text and mapped through
        // mapStringToAdsChannelPattern's table. The repeated 20 and the unknown 99 go, leaving
        // three patterns.
        assertEquals(AdsChannelPattern(listOf(INTERSTITIAL, VALVORO, VIDEO)), db.adsChannelsDefaultsDao().getDefaultAdsChannelPattern().mapStringToAdsChannelPattern())
        db.close()
    }

    @Test
    fun adsConfigurationRules() {
        // the ad-sequence codes: 10 yields to 11, which is a video on a TV; unknown codes are dropped
        assertEquals(listOf(INTERSTITIAL, VALVORO, NSK, DAT, INTERNAL_VIDEO), adsSequenceToAdsPatterns(listOf(10, 20, 30, 30, 35, 45, 77), false))
        // On a TV the 10 is dropped because 11 is present, and each 11 becomes VIDEO.
        assertEquals(listOf(VIDEO, VALVORO, VIDEO), adsSequenceToAdsPatterns(listOf(10, 11, 20, 11), true))
        // Off a TV the two 11s add nothing, so only the INTERSTITIAL from 10 stays.
        assertEquals(listOf(INTERSTITIAL), adsSequenceToAdsPatterns(listOf(10, 11, 11), false))
        // the channel pattern's own table: 50 is a pixel, 11 and 45 are unknown; repeats go
        assertEquals(AdsChannelPattern(listOf(PIXEL, INTERSTITIAL)), "50,11,10,45,50".mapStringToAdsChannelPattern())
        // Empty text gives null, not an empty pattern.
        assertNull("".mapStringToAdsChannelPattern())
        // the SDK whitelist: a TV takes the TV SDKs only, and a partner block with a code is a plain one
        AdsTuning.tvMode = true
        // With tvMode on, "ima_tv" stays. A "yandex-web-tv_valvoro" block with a non-empty code
        // becomes "yandex_tv", one without a code keeps its name, and plain "yandex" is
        // "unknown_type".
        assertEquals(listOf("ima_tv", "yandex_tv", "yandex-web-tv_valvoro", "unknown_type"),
            listOf(toTypeSdk("ima_tv", ""), toTypeSdk("yandex-web-tv_valvoro", "R-1"), toTypeSdk("yandex-web-tv_valvoro", ""), toTypeSdk("yandex", "")))
        AdsTuning.tvMode = false
        // Off a TV the mirror rules hold. "yandex" stays, the web partner block with a code
        // becomes "yandex", and "ima_tv" is unknown.
        assertEquals(listOf("yandex", "yandex", "unknown_type"),
            listOf(toTypeSdk("yandex", ""), toTypeSdk("yandex-web_valvoro", "R-1"), toTypeSdk("ima_tv", "")))
        // blocks: unknown SDKs are dropped, volume is a fraction, replacement channels are the block's own
        val blocks = listOf(adsParser(1, "yandex"), adsParser(2, "ima_tv")).toAdsEntity("pre").mapListToFullScreenBlocks(
            AdsSlotType.PRE_ROLL, null, listOf(AdsReplacementChannelsEntity(1, 8), AdsReplacementChannelsEntity(2, 9))
        )
        // With tvMode off the "ima_tv" block maps to an unknown SDK and is dropped, which leaves
        // block 1.
        val block = blocks.single()
        // The volumeLevel 40 from adsParser comes out as 0.4f. Of the two replacement entries,
        // only the one with block id 1 is kept, giving channel 8.
        assertEquals(listOf<Any?>("1", "yandex", AdOwner.LIME, AdsSlotType.PRE_ROLL, 0.4f, listOf(8), ""),
            listOf(block.id, block.typeSdk, block.adOwner, block.slotType, block.volumeLevel, block.listReplacementChannelIds, block.applovinSdkKey))
        // soc-dem keys renamed by the partner's map; keys it doesn't name are dropped
        assertEquals(mapOf("age" to "25-34"), mapOf("a" to "25-34", "z" to "1").toMapInOne(mapOf("a" to "age", "b" to "sex")))
        // Each map entry becomes one entity holding the channel key and its timeout.
        assertEquals(listOf(AdsFastMidrollTimeoutsEntity("5", 7)), mapOf("5" to 7).tofastMidrollTimeouts())
    }

    /**
     * Builds a fixed AdsParser for the block mapping. Only id and typeSdk vary, and sort follows
     * id.
     */
    private fun adsParser(id: Long, typeSdk: String) = AdsParser(
        id = id, url = "https://ads.playlist.example/ads/vast.xml", federal = 1, regional = 0, isOnl = 1, isArh = 0,
        typeSdk = typeSdk, typeIdentity = "video", typeBlock = 1, typeDevice = 0, orientation = 0, code = "", enableCache = false,
        window = 0, sort = id.toInt(), isLimeType = 1, packId = "", buttonText = "", isSendToMonitoring = false, volumeLevel = 40
    )

    // ---- analytics URLs and the pre-roll slot counter ----

    @Test
    fun analyticsUrlsAreFilledFromTheEvent() {
        // eventTsMs 1_700_000_001_999 feeds two placeholders. EVENT_TS gives the whole seconds,
        // 1700000001, and EVENT_TS_MSEC gives the full milliseconds.
        val event = ValvoroEvent(ValvoroData(eventTsMs = 1_700_000_001_999, sid = "s1", uid = "u 2", errorTitle = "a%2520b", creativeNum = 3))
        // uid "u 2" is encoded as u%202, and errorTitle a%2520b comes out as a%20b. MODE, which is
        // not set in the data, and the unknown NO_SUCH_FIELD both become empty.
        assertEquals(
            "https://stats.example/e?sid=s1&uid=u%202&ts=1700000001&ms=1700000001999&err=a%20b&n=3&mode=&x=",
            event.generateUrl("https://stats.example/e?sid={{SID}}&uid={{uid}}&ts={{EVENT_TS}}&ms={{EVENT_TS_MSEC}}&err={{ERROR_TITLE}}&n={{CREATIVE_NUM}}&mode={{MODE}}&x={{NO_SUCH_FIELD}}")
        )
        // Of the TnsData values, this check reads fts 10, vts 20 and app "app-1".
        val tns = TnsEvent(TnsData(10, 20, "tv", "ad-1", "idfa-1", "dv-1", "mac-1", "app-1"))
        // Placeholders are replaced wherever they stand, whatever separators surround them. The
        // unknown TNS_NOPE becomes empty.
        assertEquals("fts=10*vts=20*app=app-1*x=", tns.generateUrl("fts={{TNS_FTS}}*vts={{TNS_VTS}}*app={{TNS_APP}}*x={{TNS_NOPE}}"))
    }

    @Test
    fun analyticsSdkIsBuiltOnceAndSlotsAreCounted() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Only the minutes text and the region change between calls.
        fun build(minutes: String, region: String) =
            ValvoroEventsManager.build(context, null, "hard-1", "dev-1", region, "ua", "lhd", minutes, false, true)
        // A minutes value that does not parse as a number leaves ValvoroTv uninitialized.
        build("not a number", "RU-MOW")
        assertFalse(ValvoroTv.isInitialized)
        build("15", "RU-MOW")
        // This second successful build, with 16 and RU-SPE, changes nothing: the check below still
        // sees 15 and RU-MOW.
        build("16", "RU-SPE")
        val tech = ValvoroTv.techData!!
        // appKey is the package name and viewType is "mobile". The minutes are stored as the Long
        // 15.
        assertEquals(listOf<Any?>(context.packageName, "mobile", "RU-MOW", 15L, "", "lhd"),
            listOf(tech.appKey, tech.viewType, tech.region, tech.userMinutes, tech.gaId, ValvoroTv.xLhdAgent))
        // uid equals what getUid returns for the same context.
        assertEquals(ValvoroTv.getUid(context), tech.uid)
        // Unlike a rebuild, updateUserRegionIfNeeded does replace the region.
        ValvoroEventsManager.updateUserRegionIfNeeded("RU-KDA")
        assertEquals("RU-KDA", ValvoroTv.techData!!.region)

        // The counter is a single shared instance, so the test works from whatever slot number it
        // holds now.
        val counter = PrerollSlotCounter.INSTANCE
        val slot = counter.currentSlotNumber
        // The current slot is not allowed before the increment. After one increment the same slot
        // is allowed, but the next one is not.
        assertFalse(counter.isAllowedToShowAdsInThisSlot(slot))
        counter.incrementPrerollSlotCounter()
        assertTrue(counter.isAllowedToShowAdsInThisSlot(slot))
        assertFalse(counter.isAllowedToShowAdsInThisSlot(slot + 1))
    }

    // ---- VAST polling of the overlay, and the partner's VAST/VMAP pre-processing ----

    @Test
    fun vastScannerFindsTheAdAndFollowsWrappers() {
        // AppServer starts at most once per process and keeps a log of requests. The log is
        // cleared so the counts below see only this test.
        AppServer.startOnce()
        AppServer.clearRequests()
        val listener = Scanner()
        // The idfa contains a space, so the query encoding can be checked.
        val scanner = VastScanner(context(), listener, idfa = "id fa")
        // {IDFA} and {FTS} are filled in when the request is made. "id fa" becomes id%20fa and FTS
        // becomes 1234 from Scanner.getFts, as the recorded query shows.
        scanner.start("https://ads.playlist.example/ads/vast.xml?slot=tvis&idfa={IDFA}&fts={FTS}", null, force = true, isTvis = true)
        // await returns the VastResult passed to vastDetected, and fails after 10 s.
        val ad = listener.await()!!
        assertEquals(listOf("onRequest", "vastDetected stub-ad-tvis true"), listener.calls)
        // The 6_000 ms duration and the first media file both come from AppServer's answer for
        // this slot.
        assertEquals(listOf(6_000L, "https://ads.playlist.example/ads/ad.m3u8?slot=tvis"), listOf(ad.durationMs, ad.mediaFiles.first()))
        val request = AppServer.requests().single { it["path"] == "/ads/vast.xml" }
        assertEquals("slot=tvis&idfa=id%20fa&fts=1234", request["query"])
        // The scanner sends the same user agent that UserAgent builds for the context.
        assertEquals(UserAgent().getUserAgent(context()), (request["headers"] as Map<*, *>)["user-agent"])

        // a wrapper's ad tag is requested next, without a new scan
        val wrapped = Scanner()
        // The scanner requests the wrapped tag itself and reports only the final ad, after a
        // single onRequest.
        VastScanner(context(), wrapped, idfa = "").start("https://ads.playlist.example/ads/wrapper.xml?slot=w", null, true, true)
        assertEquals("stub-ad-w", wrapped.await()!!.adId)
        assertEquals(listOf("onRequest", "vastDetected stub-ad-w true"), wrapped.calls)

        val empty = Scanner()
        VastScanner(context(), empty, idfa = "").start("https://ads.playlist.example/ads/empty.xml", null, true, true)
        // An answer with no ad is reported through vastNoBanner.
        empty.await("vastNoBanner")
    }

    @Test
    fun vastScannerScansAgainAfterAFailureOnlyForTheOverlay() {
        AppServer.startOnce()
        AppServer.clearRequests()
        val overlay = Scanner()
        // With isTvis true, a failed scan is repeated later.
        VastScanner(context(), overlay, idfa = "").start("https://ads.playlist.example/ads/none.xml", null, true, isTvis = true)
        assertNull(overlay.await())
        // After 29 s of looper time there has still been only one request.
        idle(29_000)
        assertEquals(1, AppServer.requests().count { it["path"] == "/ads/none.xml" })
        overlay.calls.clear()
        // One more second, 30 s in all, triggers the second request, which again reports a null
        // result.
        idle(1_000)
        assertNull(overlay.await())
        assertEquals(listOf("onRequest", "vastDetected null true"), overlay.calls)
        assertEquals(2, AppServer.requests().count { it["path"] == "/ads/none.xml" })

        val plain = Scanner()
        val scanner = VastScanner(context(), plain, idfa = "")
        // With isTvis false there is one request and no repeat, even after 60 s.
        scanner.start("https://ads.playlist.example/ads/none.xml?plain", null, true, isTvis = false)
        assertNull(plain.await())
        idle(60_000)
        assertEquals(1, AppServer.requests().count { it["query"] == "plain" })
        // stop(true) ends the scanner so nothing stays scheduled.
        scanner.stop(true)
    }

    @Test
    fun vastClientKeepsCookiesPerHost() {
        AppServer.startOnce()
        AppServer.clearRequests()
        val client = Client(context())
        val http = client.getClient()
        // The client connects with a 10 s timeout and reads and writes with 5 s timeouts.
        assertEquals(listOf(10_000, 5_000, 5_000), listOf(http.connectTimeoutMillis, http.readTimeoutMillis, http.writeTimeoutMillis))
        val url = "https://ads.playlist.example/ads/track?event=cookie".toHttpUrl()
        http.cookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "uid=42; Path=/")!!))
        // a new client of the same context reads the store back
        Client(context()).getClient().newCall(client.getRequest(url.toString())).execute().use { assertEquals(200, it.code) }
        val headers = AppServer.requests().single { it["query"] == "event=cookie" }["headers"] as Map<*, *>
        assertEquals("uid=42", headers["cookie"])
        // a later cookie of the host joins the stored one; an expired one is dropped
        http.cookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "sid=7; Path=/")!!))
        // Max-Age=0 means the cookie has already expired, so it is not kept.
        http.cookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "old=1; Path=/; Max-Age=0")!!))
        // A fresh client reads both kept cookies back in the order they were saved.
        assertEquals(listOf("uid=42", "sid=7"), Client(context()).getClient().cookieJar.loadForRequest(url).map { "${it.name}=${it.value}" })
        // Another host gets no cookies.
        assertTrue(http.cookieJar.loadForRequest("https://stats.example/".toHttpUrl()).isEmpty())
    }

    @Test
    fun partnerPreProcessorLoadsTheVastOfTheVmapBreak() {
        AppServer.startOnce()
        val processor = ValvoroAdViewerPreProcessorImpl(context(), AdSettings(forceHttps = true))
        // Runs preprocess on the IO dispatcher while the test thread idles the main looper for up
        // to 10 s, so work posted to the main thread can run. The answer is then taken from the
        // finished job.
        fun preprocess(url: String) = GlobalScope.async(Dispatchers.IO) { processor.preprocess(url) }.let { job ->
            val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
            while (!job.isCompleted && System.nanoTime() < end) { idle(0); Thread.sleep(10) }
            assertTrue("no answer for $url", job.isCompleted)
            runBlocking { job.await() }
        }
        // The VMAP URL is encoded because it is passed as the yad_pageid query value.
        val vmap = Uri.encode("https://ads.playlist.example/ads/vmap.xml?slot=p7")
        // With yad_pageid and yad_impid present, the processor loads that VMAP and returns the
        // VAST of its break, whose content holds the p7 ad.
        val viaVmap = preprocess("https://ads.playlist.example/ads/vast.xml?yad_pageid=$vmap&yad_impid=p7")
        assertTrue((viaVmap as VASTContentProvider).content.contains("stub-ad-p7"))
        // no partner ids: the URL itself, over https when forced
        assertTrue((preprocess("http://ads.playlist.example/ads/vast.xml?slot=d") as VASTContentProvider).content.contains("stub-ad-d"))
        // An empty answer gives the NoBannerContentProvider object.
        assertEquals(NoBannerContentProvider, preprocess("https://ads.playlist.example/ads/empty.xml"))
    }

    /**
     * Records each listener callback as a line and keeps the last VastResult for await.
     */
    private class Scanner : ScannerListener {
        val calls: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
        private var result: VastResult? = null

        /**
         * The scanner writes this 1234 into the {FTS} placeholder.
         */
        override fun getFts() = 1234L
        override fun onRequest() { calls += "onRequest" }
        override fun vastNoBanner() { calls += "vastNoBanner" }
        /**
         * The result is stored before the call is recorded, so await reads a result once it sees
         * the call.
         */
        override fun vastDetected(vastResult: VastResult?, isTvis: Boolean) {
            result = vastResult
            calls += "vastDetected ${vastResult?.adId} $isTvis"
        }

        /**
         * Polls for up to 10 s for a call that starts with the given text, idling the main looper
         * between rounds. If none came it fails; otherwise it returns the last result, which is
         * null when no ad was found.
         */
        fun await(call: String = "vastDetected"): VastResult? {
            val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
            while (calls.none { it.startsWith(call) } && System.nanoTime() < end) { idle(0); Thread.sleep(10) }
            assertTrue("no $call in $calls", calls.any { it.startsWith(call) })
            return result
        }
    }

    /**
     * Returns Robolectric's application context, which the VAST and pre-processor tests share.
     */
    private fun context() = ApplicationProvider.getApplicationContext<android.content.Context>()

    // ---- helpers ----

    private fun parse(manifest: HlsManifest, position: Long): Cue? = runBlocking {
        // Picks the parser for the manifest's type and runs its suspending parseManifest.
        // runBlocking keeps the test thread waiting for the result.
        ManifestManager.ManifestFactory(manifest).build().parseManifest(ManifestData(manifest, position))
    }

    private fun hls(vararg lines: String): HlsManifest {
        // Prepends a fixed live media playlist header (version 3, 6 s target duration, media
        // sequence 1) and joins the lines with newlines. Lines that contain "\n" add their own
        // extra line.
        val text = (listOf("#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:6", "#EXT-X-MEDIA-SEQUENCE:1") + lines).joinToString("\n")
        // ExoPlayer's parser reads the text as a media playlist, so the cast holds for these
        // headers.
        val media = HlsPlaylistParser().parse(Uri.parse("https://stream.playlist.example/live.m3u8"), text.byteInputStream()) as HlsMediaPlaylist
        // Calls HlsManifest's two-playlist constructor by reflection, passing null for the
        // multivariant playlist, to get the object parse() works on.
        val constructor = HlsManifest::class.java.getDeclaredConstructor(HlsMultivariantPlaylist::class.java, HlsMediaPlaylist::class.java)
        constructor.isAccessible = true
        return constructor.newInstance(null, media)
    }

    /**
     * id is passed with its own quotes, START-DATE is quoted here, and rest carries the remaining
     * attributes, such as SCTE35-OUT.
     */
    private fun daterange(id: String, start: String, rest: String) = "#EXT-X-DATERANGE:ID=$id,START-DATE=\"$start\",$rest"

    /**
     * The pattern has no zone, so the text is read in the JVM's default time zone. The expected
     * cue start times in the HLS tests come from here.
     */
    private fun time(local: String) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(local)!!.time

    /**
     * Encodes as standard base64 with padding, the form the tags carry.
     */
    private fun base64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    /**
     * Writes two uppercase hex digits per byte after "0x". A negative byte prints as its unsigned
     * value, so 0xFC stays FC.
     */
    private fun hex(bytes: ByteArray) = "0x" + bytes.joinToString("") { "%02X".format(it) }

    /** An SCTE-35 splice_info_section with an immediate program splice_insert, as encoders write it. */
    private fun splice(upid: Int, seconds: Int, availNum: Int = 0, eventId: Long = 1, out: Boolean = true): ByteArray {
        // Fields are appended as text bits and cut into bytes at the end. Every field group adds
        // up to whole bytes.
        val bits = StringBuilder()
        // Writes the low n bits of v: the 64-character binary text is left-padded with zeros and
        // its last n characters kept.
        fun u(n: Int, v: Long) = bits.append(java.lang.Long.toBinaryString(v).padStart(64, '0').takeLast(n))
        // Without a duration the splice_insert body is 10 bytes: event id 4, cancel flag and
        // reserved bits 1, flag byte 1, upid 2, avail number 1, avails expected 1. The 5-byte
        // break_duration makes it 15.
        val command = if (seconds > 0) 15 else 10
        // In the section header, table id 0xFC is followed by section_length, which counts from
        // after itself. It adds 11 bytes up to the command, the command itself, 2 for the
        // descriptor loop length and 4 for the CRC, so 32 with a duration and 35 bytes in all.
        u(8, 0xFC); u(4, 3); u(12, 11L + command + 2 + 4); u(8, 0); u(7, 0); u(33, 0); u(8, 0); u(12, 0xFFF)
        // The command length, then command type 5, splice_insert.
        u(12, command.toLong()); u(8, 5)
        // The event id, a cancel flag of 0 and seven reserved bits.
        u(32, eventId); u(1, 0); u(7, 0x7F)
        // The flags are: out of network, program splice 1, a duration flag only when seconds > 0,
        // splice immediate 1, then four reserved bits. With program splice and immediate set, no
        // splice time follows.
        u(1, if (out) 1 else 0); u(1, 1); u(1, if (seconds > 0) 1 else 0); u(1, 1); u(4, 0xF)
        // break_duration is auto-return 1, six reserved bits and the length in 90 kHz ticks, so 30
        // s is 2_700_000.
        if (seconds > 0) { u(1, 1); u(6, 0x3F); u(33, seconds * 90_000L) }
        // unique_program_id, avail_num, avails_expected 1, an empty descriptor loop and a CRC
        // field of zeros.
        u(16, upid.toLong()); u(8, availNum.toLong()); u(8, 1); u(16, 0); u(32, 0)
        val bytes = ByteArrayOutputStream()
        // Each group of eight characters is parsed as a base-2 number, and write keeps its low 8
        // bits.
        bits.chunked(8).forEach { bytes.write(it.toInt(2)) }
        return bytes.toByteArray()
    }
}

/**
 * Advances the paused main-looper clock by ms and runs every task due by then. idle(0) runs only
 * what is due now.
 */
private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
