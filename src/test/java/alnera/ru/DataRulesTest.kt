/*
 * Checks pure rules of the data layer: day bounds by GMT offset, current/next programme selection,
 * guide validity, JSON defaults under Moshi's reflective Kotlin adapter, the ads-beat converters,
 * how metrics events map to attributes, and the demo playlist. Time-dependent checks do not move
 * the clock. Instead, nowAt computes the timeDiff that makes TimeUtil's server-corrected "now"
 * land on a chosen instant. Programmes are built by one helper with consecutive ids, so assertions
 * compare ids.
 */
package alnera.ru

import alnera.ru.common.data.api.request.epg.EpgDataParser
import alnera.ru.common.data.repositories.playlist.MockPlaylistRepositoryImpl
import alnera.ru.common.domain.models.playlist.ChannelCategoryData
import alnera.ru.common.domain.models.playlist.RequestPlaylistData
import alnera.ru.common.domain.utils.DataState
import alnera.ru.common.data.database.entities.epg.EpgEntity
import alnera.ru.common.data.utils.epg.EpgUtils
import alnera.ru.common.domain.utils.TimeUtil
import alnera.ru.domain.Converters
import alnera.ru.domain.models.config.AdsBeatData
import alnera.ru.domain.models.config.ConfigData
import alnera.ru.domain.models.playlist.ChannelData
import alnera.ru.domain.models.playlist.PlaylistCategory
import com.squareup.moshi.JsonDataException
import com.yandex.metrica.YandexMetrica
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Test
import tv.alnera.limemetrica.LimeMetrica
import tv.alnera.limemetrica.base.ConnectPoint
import tv.alnera.limemetrica.base.EpgSource
import tv.alnera.limemetrica.base.ShowEpgState

/** The rules the data layer's jobs rest on (no Android needed). */
class DataRulesTest {
    /**
     * The reflective Kotlin adapter applies constructor defaults and rejects missing or null
     * non-null properties, which the parser test relies on.
     */
    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    private val hour = 3_600_000L
    private val server = TimeUtil.TimeStrategy.Server

    private fun millis(text: String) = Instant.parse(text).toEpochMilli()

    /** A timeDiff that makes TimeUtil's "now" the given instant (plus the few ms the test takes). */
    private fun nowAt(millis: Long) = System.currentTimeMillis() - millis

    /**
     * Every programme belongs to channel 101 and is titled "P" followed by its id.
     */
    private fun programme(id: Long, start: Long, stop: Long) =
        EpgEntity(id, 101, id, start, stop, "", "", "P$id", "", "", null, "", null, null, 0, "", "")

    @Test
    fun epgDayBoundsFollowTheGmtOffset() {
        val t = millis("2024-03-10T22:30:00Z")
        // At 22:30 UTC, local time in zone +3 is 01:30 of the next day. That local day began at
        // 21:00 UTC and ends 1 ms before 21:00 UTC a day later.
        assertEquals(millis("2024-03-10T21:00:00Z"), TimeUtil.getStartOfDayTimestamp(t, 3))
        assertEquals(millis("2024-03-11T20:59:59.999Z"), TimeUtil.getDayEndTimestamp(t, 3))
        // In zone -5 the same instant is 17:30 local, so the local day began at 05:00 UTC.
        assertEquals(millis("2024-03-10T05:00:00Z"), TimeUtil.getStartOfDayTimestamp(t, -5))
        assertEquals(millis("2024-03-10T00:00:00Z"), TimeUtil.getStartOfDayTimestamp(t, 0))
        // the day's start and end come from the same (server-corrected) moment
        val timeDiff = nowAt(millis("2024-03-10T09:00:00Z"))
        // With "now" at 09:00 UTC (12:00 local), today began at 21:00 UTC the previous UTC day.
        // The next day's end is exactly 24 h after today's end.
        assertEquals(millis("2024-03-09T21:00:00Z"), TimeUtil.getCurrentDayStartTimestamp(timeDiff, 3, server))
        assertEquals(millis("2024-03-10T20:59:59.999Z"), TimeUtil.getCurrentDayEndTimestamp(timeDiff, 3, server))
        assertEquals(millis("2024-03-11T20:59:59.999Z"), TimeUtil.getNextDayEndTimestamp(timeDiff, 3, server))
    }

    @Test
    fun currentAndNextProgrammeAtTheEdges() {
        val t0 = millis("2024-03-10T09:00:00Z")
        val list = listOf(programme(1, t0, t0 + hour), programme(2, t0 + hour, t0 + 2 * hour), programme(3, t0 + 3 * hour, t0 + 4 * hour))
        fun pair(now: Long) = EpgUtils.getCurrentAndNextEpg(list, nowAt(now), 3, server, false, 0)

        // One second before programme 1 stops, it is on air and programme 2 is next.
        assertEquals(listOf(1L, 2L), pair(t0 + hour - 1000).let { listOf(it.currentProgram!!.id, it.nextProgram!!.id) })
        // at the instant one programme stops and the next starts, the next one is on air
        assertEquals(listOf(2L, 3L), pair(t0 + hour).let { listOf(it.currentProgram!!.id, it.nextProgram!!.id) })
        // in a gap nothing is on air, and the next one is the first to start later
        pair(t0 + 2 * hour + 1000).let {
            assertNull(it.currentProgram)
            assertEquals(3L, it.nextProgram!!.id)
        }
        pair(t0 + 5 * hour).let {
            assertNull(it.currentProgram)
            assertNull(it.nextProgram)
        }
        // Half an hour into a one-hour programme gives progress 50.
        assertEquals(50, EpgUtils.getProgramProgress(list[0], nowAt(t0 + hour / 2), 3, server))
    }

    @Test
    fun aGuideIsValidOnlyWhenItCoversTheDaysWithoutGaps() {
        val now = millis("2024-03-10T09:00:00Z")
        val dayStart = TimeUtil.getStartOfDayTimestamp(now, 3)
        // Six days, from yesterday (-1) to four days ahead, each split into two 12-hour programmes
        // with ids 0 to 11.
        val days = (-1..4).map { dayStart + it * 24 * hour }
        val full = days.flatMapIndexed { i, d -> listOf(programme(2L * i, d, d + 12 * hour), programme(2L * i + 1, d + 12 * hour, d + 24 * hour)) }
        assertTrue(EpgUtils.isDaysValid(full, nowAt(now), 3, 1, server))
        // Ids 2 and 3 cover exactly today, which is enough for a valid daily guide.
        assertTrue(EpgUtils.isValidDailyEpg(full.subList(2, 4), nowAt(now), 3, server))
        // Removing id 5, tomorrow's second half, leaves a 12-hour gap, so the guide is no longer
        // valid.
        assertFalse(EpgUtils.isDaysValid(full.filter { it.id != 5L }, nowAt(now), 3, 1, server))
        // take(10) drops the last day (ids 10 and 11). The check fails, so with these arguments
        // validity requires that day as well.
        assertFalse(EpgUtils.isDaysValid(full.take(10), nowAt(now), 3, 1, server))
    }

    @Test
    fun parsersFillTheDefaultsAndRefuseWhatIsMissing() {
        val channels = moshi.adapter(ChannelData::class.java)
        // The JSON omits address, categories, number and archive fields, so the defaults below
        // come from the model's constructor.
        val channel = channels.fromJson("""{"our_id": "7", "name_ru": "Семь", "index": 2, "public": true, "sort": 5, "stream": {"common": "https://s/7.m3u8"}, "stimezone": 3}""")!!
        assertEquals("", channel.address)
        assertEquals(emptyList<Int>(), channel.categories)
        assertEquals(3, channel.streamTimeZone)
        assertEquals("", channel.urlArchive)
        assertEquals(PlaylistCategory.ALL, channel.category)
        assertNull(channel.number)
        // category is written by toJson and read back, so a value set after parsing survives a
        // round trip.
        assertEquals(PlaylistCategory.FAVOURITES, channels.fromJson(channels.toJson(channel.apply { category = PlaylistCategory.FAVOURITES }))!!.category)
        // A missing stream, or a null name_ru, throws instead of producing a partial channel.
        assertThrows(JsonDataException::class.java) { channels.fromJson("""{"our_id": "7", "name_ru": "Семь", "index": 2, "public": true, "sort": 5}""") }
        assertThrows(JsonDataException::class.java) { channels.fromJson("""{"our_id": "7", "name_ru": null, "index": 2, "public": true, "sort": 5, "stream": {}}""") }

        val config = moshi.adapter(ConfigData::class.java).fromJson(
            """{"hashsum": "h", "regions": [], "ads_global": {}, "ads_beat": [], "ads_beat_global": {}, "rate_timeout": 60, "vpaid": {},
                "share_text": "", "ads_channels_defaults": {}, "ads_channels": {}, "ads_midrolls_pattern": {}, "get_epg_category": [],
                "region": {"code": 77}, "cache_ttl_v": 30}"""
        )!!
        // The value 10 is the default, since the JSON has no request interval. valvoroCacheTime
        // reads cache_ttl_v, 30. A numeric region code becomes the string "77".
        assertEquals(10L, config.valvoroRequestInterval)
        assertEquals(30L, config.valvoroCacheTime)
        assertEquals("YOUR_CHROMECAST_APP_ID", config.chromecastId)
        assertNull(config.yandexSdkUrl)
        assertEquals("77", config.region.code)
        // With only hashsum present, the required fields are missing and parsing throws.
        assertThrows(JsonDataException::class.java) { moshi.adapter(ConfigData::class.java).fromJson("""{"hashsum": "h"}""") }

        val programme = moshi.adapter(EpgDataParser::class.java).fromJson("""{"id": 1, "timestart": 10, "timestop": 20, "title": "T"}""")!!
        // Unset subtitle stays null, while description and category default to empty values.
        assertEquals(listOf(null, "", emptyList<String>()), listOf(programme.subTitle, programme.description, programme.category))
    }

    @Test
    fun storedAdsBeatsReadBackAsTheirModels() {
        val converters = Converters()
        val beats = listOf(AdsBeatData("101", true, "https://ads.example/beat"))
        // The beats are written to their stored form and read back, then compared whole and by
        // link.
        val read = converters.toAdsBeats(converters.fromAdsBeats(beats))
        assertEquals(beats, read)
        assertEquals("https://ads.example/beat", read.first { it.id == "101" }.link)
    }

    // ---- metrics ----

    @Test
    fun eventsReportedThroughLimeMetricaReachTheMetricsSdkWithTheirAttributes() {
        // The SDK's event list is shared across tests, so only events after this count are
        // checked.
        val before = YandexMetrica.events().size
        LimeMetrica.reportEvent("Плеер ТВ", mapOf("качество" to "720"))
        LimeMetrica.EpgEvents.reportEpg(EpgSource.ChannelList, ShowEpgState.ArchiveAvailable, listOf(1, 2), 101, "Первый", true)
        LimeMetrica.ConnectEvents.sendConnect(ConnectPoint.Epg, false, "api.tvservice.example", "127.0.0.1", "HTTP 500")
        val events = YandexMetrica.events().drop(before)
        // The three calls produce three events in call order, named by the area each belongs to.
        assertEquals(listOf("Плеер ТВ", "Телепрограмма", "Connect"), events.map { it.name })
        assertEquals(mapOf("качество" to "720"), events[0].attributes)
        assertEquals(
            mapOf("источник" to "список каналов", "программа" to "с архивом", "канал" to "Первый (101)", "список передач" to "1,2", "платформа" to "android.tv"),
            events[1].attributes,
        )
        // For a failed connection, the epg attribute holds the error text where a success holds
        // "OK".
        assertEquals(mapOf("epg" to "HTTP 500", "host" to "api.tvservice.example", "ip" to "127.0.0.1"), events[2].attributes)
    }

    // ---- the demo playlist ----

    @Test
    fun theDemoPlaylistListsEachCategoryFollowedByItsChannels() = runBlocking {
        val repository = MockPlaylistRepositoryImpl()
        // The playlist emits Loading and then one Data state holding the flattened list.
        val states = repository.getPlaylistWithCategory(flowOf(0L), RequestPlaylistData()).toList()
        assertEquals(DataState.Loading, states[0])
        val items = (states[1] as DataState.Data).item
        val categories = items.filterIsInstance<ChannelCategoryData.Category>().map { it.categoryData }
        assertEquals(listOf("Избранное", "Развлечения", "Эфирные", "Новости"), categories.map { it.name })
        var category = -1L
        // Walks the flat list: each channel must belong to the most recent category header above
        // it.
        items.forEach { if (it is ChannelCategoryData.Category) category = it.categoryData.id else assertEquals(category, (it as ChannelCategoryData.Channel).channelData.categoryId) }
        assertEquals(11, items.count { it is ChannelCategoryData.Channel })
        assertEquals("Первый канал", (repository.getChannelById(105).single() as DataState.Data).item.name)
        // An unknown id yields DefaultError instead of an exception.
        assertEquals(DataState.Error.DefaultError, repository.getChannelById(1).single())
    }
}
