/*
 * Runs the data layer against a local HTTP server (AppServer) and Room databases: legacy DAOs and
 * a schema migration, the EPG repository as EpgModule assembles it, PIN-code authorization, client
 * settings with region changes, and the billing pack list. JUnit builds a new instance for each
 * test, so the lazy ApiClient and the in-memory common database are created fresh per test and
 * only when a test touches them. setUp clears the server's recorded requests, so the requests
 * helper counts only calls made by the current test. Legacy databases are file-backed and allow
 * main-thread queries so that blocking Rx calls can run on the test thread.
 */
package alnera.ru

import alnera.ru.common.data.api.ApiClient
import alnera.ru.common.data.api.ApiClientConfig
import alnera.ru.common.data.database.entities.config.RegionEntity
import alnera.ru.common.data.database.entities.epg.EpgCacheEntity
import alnera.ru.common.data.database.entities.epg.EpgEntity
import alnera.ru.common.data.receivers.NetworkConnectionReceiver
import alnera.ru.common.data.repositories.config.ConfigRepositoryImpl
import alnera.ru.common.data.repositories.epg.EpgLocalSource
import alnera.ru.common.data.repositories.epg.EpgRemoteSource
import alnera.ru.common.data.repositories.epg.EpgRepositoryImpl
import alnera.ru.common.data.repositories.epg.EpgValvoroSource
import alnera.ru.common.di.EpgModule
import alnera.ru.common.domain.models.epg.QueueChannelData
import alnera.ru.common.domain.models.epg.TimeStatus
import alnera.ru.common.domain.repositories.EpgRepository
import alnera.ru.common.domain.statistic.Reporter
import alnera.ru.common.domain.usecases.language.LanguageUseCase
import alnera.ru.common.domain.utils.TimeUtil
import alnera.ru.common.domain.models.RequestFingerprintData
import alnera.ru.common.domain.utils.DataState
import alnera.ru.ctv.AppTestRunner
import alnera.ru.di.AuthorizeModule
import alnera.ru.di.usecase.XTokenUseCase
import alnera.ru.common.data.api.request.billing.BillingService
import alnera.ru.data.config.ConfigRepositoryImpl as LegacyConfigRepository
import alnera.ru.data.presets.PresetsRepositoryImpl
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.models.Data
import alnera.ru.domain.models.config.ConfigData
import alnera.ru.domain.requests.ConfigInterface
import alnera.ru.domain.usecases.RegionsUseCase
import alnera.ru.data.local.AppDatabase
import alnera.ru.domain.Converters
import alnera.ru.domain.models.FavouriteData
import alnera.ru.domain.models.config.AdsData
import alnera.ru.domain.models.config.DocsData
import alnera.ru.domain.models.config.PaymentData
import alnera.ru.domain.models.playlist.CategoriesData
import alnera.ru.domain.models.playlist.ChannelData
import alnera.ru.domain.models.playlist.StreamData
import android.content.Context
import com.yandex.metrica.YandexMetrica
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.shadows.ShadowLooper
import stubs.server.AppServer
import alnera.ru.common.data.database.AppDatabase as CommonDatabase

/** The data layer of the newer generations, through its own classes, against the stand-in server and Room. */
@RunWith(AppTestRunner::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val apiDomain = "api.tvservice.example"
    /**
     * The same config object goes to the EPG remote source and the authorization source, and its
     * headersMap is sent with the billing call, so every request carries the same headers.
     */
    private val apiClientConfig = ApiClientConfig(10, 30, ApiClient.getHeaderMap("stb/1.0", "alnera.ru.ctvshka"))
    /**
     * Lazy, so tests that never make a network call never build the client. It reads the shared
     * PresetsRepositoryImpl instance.
     */
    private val apiClient by lazy { ApiClient(apiClientConfig, apiDomain, PresetsRepositoryImpl.getInstance(context)) }
    /**
     * In memory, so nothing written here survives the test instance, and tests cannot see each
     * other's EPG, user or config rows.
     */
    private val commonDatabase by lazy { Room.inMemoryDatabaseBuilder(context, CommonDatabase::class.java).build() }

    @Before
    fun setUp() {
        AppServer.startOnce()
        // Request counts below depend on this. Without it, calls from earlier tests would be added
        // to the "exactly one request" checks.
        AppServer.clearRequests()
    }

    /** The EPG repository as EpgModule builds it, with the real sources. */
    private fun epgRepository(): EpgRepository {
        // Both sources receive the same epgDao and epgCacheDao, so a guide that the remote source
        // stores is what the local source reads back, and that read-back is what the EPG test
        // checks.
        val module = EpgModule()
        val epgDao = module.provideEpgDao(commonDatabase)
        val epgCacheDao = module.provideEpgCacheDao(commonDatabase)
        return module.provideEpgRepository(
            EpgLocalSource(epgDao, epgCacheDao, EpgLocalSource.Strategy.ALL, TimeUtil.TimeStrategy.Server),
            EpgRemoteSource(
                module.provideEpgService(apiClient), apiClientConfig, epgDao, epgCacheDao, Reporter(), LanguageUseCase(),
                NetworkConnectionReceiver(context), apiDomain, false,
            ),
            ConfigRepositoryImpl(commonDatabase.configDao()),
            TimeUtil.TimeStrategy.Server,
            EpgValvoroSource(module.provideAdsModuleV2(apiClientConfig, apiDomain)),
            false,
            false,
        )
    }

    /**
     * Keeps a recorded request when its path matches and its params map holds every given key with
     * an equal value. Extra parameters are ignored, so requests("/api/v4/epg", "id" to "101")
     * counts all calls for channel 101 in any time zone, and calling it with no pairs counts every
     * call to the path.
     */
    private fun requests(path: String, vararg params: Pair<String, String>): List<Map<String, Any>> =
        AppServer.requests().filter { it["path"] == path && params.all { (k, v) -> (it["params"] as Map<*, *>)[k] == v } }

    /**
     * Backed by a file with the given name, so a later call with the same name reopens the same
     * data, which the migration test relies on. allowMainThreadQueries lets blockingGet and
     * blockingFirst run on the test thread.
     */
    private fun legacyDatabase(name: String): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, name)
            .addTypeConverter(Converters())
            .allowMainThreadQueries()
            .build()

    /**
     * sort is set equal to sortIndex, and the categories are always [1, 2], so a channel read back
     * can be compared whole with a freshly built one.
     */
    private fun channel(id: String, sortIndex: Int) = ChannelData(
        id = id, ruName = "Канал $id", sortIndex = sortIndex, access = true, number = null, sort = sortIndex,
        foreignPlayer = null, stream = StreamData("https://stream.playlist.example/hls/$id/index.m3u8"),
        categories = listOf(1, 2), dayArchive = 3, withArchive = true,
    )

    // ---- the legacy database ----

    @Test
    fun legacyDatabaseWritesAndReadsBackItsTables() {
        val db = legacyDatabase("legacy.db")
        // The sortIndex values 2, 1 and 3 are saved out of order on purpose. The read below
        // expects 20, 10, 30, which shows that getChannels orders by sortIndex rather than by
        // insertion.
        db.channelsDao().saveChannels(listOf(channel("10", 2), channel("20", 1), channel("30", 3)))
        // Favourites are added for 30 and then 10, with third values 1 and 2. getFavouriteChannels
        // is expected to return 30 before 10, and getLastFavouriteSort is expected to return 2,
        // the larger value.
        db.favouritesDao().addChannel(FavouriteData(30, true, 1)).blockingAwait()
        db.favouritesDao().addChannel(FavouriteData(10, true, 2)).blockingAwait()

        val channels = db.channelsDao().getChannels().blockingFirst()
        assertEquals(listOf("20", "10", "30"), channels.map { it.id })
        // The fav flag is derived from the favourites table: only channel 20 has no favourite row,
        // so only it reads false.
        assertEquals(listOf(false, true, true), channels.map { it.fav })
        // Whole-object equality means stream, categories, archive fields and the default fav all
        // survive storage.
        assertEquals(channel("20", 1), channels[0])
        assertEquals(listOf("30", "10"), db.channelsDao().getFavouriteChannels().blockingFirst().map { it.id })
        assertEquals(2, db.favouritesDao().getLastFavouriteSort().blockingGet())

        val categories = listOf(CategoriesData(1, "news", "Новости", "News", 1, "default"))
        db.categoriesDao().insert(listOf(CategoriesData(9, "old", "Старое", "Old", 9, "default")))
        // update is given a list that does not contain category 9, yet only category 1 is read
        // back. The insert-then-update sequence therefore shows that update replaces the table's
        // contents rather than merging.
        db.categoriesDao().update(categories)
        assertEquals(categories, db.categoriesDao().getCategories().blockingGet())

        val ads = listOf(
            AdsData(id = "1", typeSdk = "ima", code = "pre", channels = listOf(102)),
            AdsData(id = "2", typeSdk = "yandex", code = "banner", typeAds = "banner", adParams = mapOf("a" to "b")),
        )
        db.adsDao().insert(ads).blockingAwait()
        // Only the ad with typeAds "banner" is returned. Its key is assigned on insert, so the
        // comparison copies that key into the expected value.
        val banners = db.adsDao().getBanners().blockingFirst()
        assertEquals(listOf("2"), banners.map { it.id })
        assertEquals(ads[1].copy(key = banners[0].key), banners[0])
        // getAllDefaultAds returns only ad 1, and its channels list [102] survives the type
        // converter.
        assertEquals(listOf(listOf(102)), db.adsDao().getAllDefaultAds().blockingFirst().map { it.channels })

        db.docsDao().insert(DocsData(1, "https://docs.example/agreement", null)).blockingAwait()
        assertEquals(DocsData(1, "https://docs.example/agreement", null), db.docsDao().getDocs().blockingGet())

        // No id is passed, yet id > 0 is asserted afterwards, so the id is generated on insert.
        db.paymentDao().insert(PaymentData(paymentMethod = "card", paymentMethodUrl = "https://pay.example")).blockingAwait()
        var payments: List<PaymentData>? = null
        // LiveData delivers on the main looper, which does not run on its own under this runner.
        // The loop below idles it in 50 ms steps, for up to 10 s, until the observer has a value;
        // if none arrives, the !! fails.
        db.paymentDao().getPaymentData().observeForever { payments = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (payments == null && System.currentTimeMillis() < deadline) ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(listOf("card"), payments!!.map { it.paymentMethod })
        assertTrue(payments!![0].id > 0)
        db.close()
    }

    @Test
    fun aVersion24DatabaseIsMigratedTo25() {
        // Opening writableDatabase creates the file at the current schema. It is closed so that
        // the raw connection below can rewrite it.
        legacyDatabase("old.db").apply { openHelper.writableDatabase; close() }
        SQLiteDatabase.openDatabase(context.getDatabasePath("old.db").path, null, SQLiteDatabase.OPEN_READWRITE).use { old ->
            for (column in listOf("day_archive", "with_archive", "url_archive")) old.execSQL("ALTER TABLE channels DROP COLUMN $column")
            // The row omits the archive columns and stores stream_data as JSON text. The migrated
            // read must parse that text into stream.common.
            old.execSQL("INSERT INTO channels (id, name_ru, address, sort_index, access, is_foreign, region_code, sort, drm_status, is_federal, use_foreign_player, owner, categories, valvoro_events_url, has_epg, stream_tz, with_url_sound, foreign_player_key, is_valvoro, stream_data, fav_sort, flag) VALUES ('7', 'Семь', '', 1, 1, 0, 0, 1, 0, 0, 0, '', '[]', '', 1, 3, 0, 0, 0, '{\"common\":\"https://stream.playlist.example/hls/7/index.m3u8\"}', 0, 0)")
            // Setting the user version to 24 makes Room run its 24-to-25 migration when the file
            // is opened again below.
            old.version = 24
        }
        val db = legacyDatabase("old.db")
        val migrated = db.channelsDao().getChannelsSingle().blockingGet().single()
        assertEquals("7", migrated.id)
        // The migration gives the restored columns 0, false and an empty string.
        assertEquals(0, migrated.dayArchive)
        assertFalse(migrated.withArchive)
        assertEquals("", migrated.urlArchive)
        assertEquals("https://stream.playlist.example/hls/7/index.m3u8", migrated.stream.common)
        db.close()
    }

    // ---- the EPG pipeline ----

    @Test
    fun aQueuedChannelsEpgIsLoadedStoredAndReadBack() = runBlocking {
        // The region is stored in the config table, and the repository's static regionFlow is
        // expected to pick it up.
        commonDatabase.configDao().replaceRegion(RegionEntity(77, "Москва", "RU-MOW"))
        val repository = epgRepository()
        // Waiting for 77 before asking for a guide makes the request below carry region=77, which
        // the request count checks.
        withTimeout(20_000) { EpgRepositoryImpl.regionFlow.first { it == 77 } }
        // The second argument, 3, is the channel's time zone; later steps change it through
        // copy(tz = 7).
        val channel = QueueChannelData(101, 3, "Первый тестовый", 0, false, true)

        // Earlier emissions may have no current programme while loading is in progress, so the
        // first one that has one is taken.
        val pair = withTimeout(20_000) { repository.getCurrentAndNextEpg(channel).first { it.currentProgram != null } }
        val now = System.currentTimeMillis()
        val current = pair.currentProgram!!
        assertTrue(current.timeStart <= now && now < current.timeStop)
        assertEquals(TimeStatus.Current, current.timeStatus)
        // Next starts exactly where current stops, so the two programmes are consecutive with no
        // gap.
        assertEquals(current.timeStop, pair.nextProgram!!.timeStart)
        assertEquals(TimeStatus.Future, pair.nextProgram!!.timeStatus)
        // Exactly one request was made for the current-and-next pair, and it asked for two
        // programmes starting at offset 0, in zone 3, for region 77.
        assertEquals(1, requests("/api/v4/epg", "id" to "101", "tz" to "3", "region" to "77", "epg_from" to "0", "epg_limit" to "2").size)

        val day = withTimeout(20_000) { repository.getDailyEpg(channel).first { it.isNotEmpty() } }
        // With timeDiff 0 this is the start of today in zone 3. The stored day must run from that
        // instant to exactly 24 h later.
        val dayStart = TimeUtil.getCurrentDayStartTimestamp(0L, 3, TimeUtil.TimeStrategy.Server)
        assertEquals(dayStart, day.first().timeStart)
        assertEquals(dayStart + 86_400_000L, day.last().timeStop)
        assertTrue(day.any { it.id == current.id && it.title == current.title })

        // the anti-repeat window: the channel is not asked for again within the hour
        withTimeout(20_000) { repository.getCurrentAndNextEpg(channel).first { it.currentProgram != null } }
        // Both the daily guide and the second current-and-next read were served from storage:
        // there is still only one request for channel 101.
        assertEquals(1, requests("/api/v4/epg", "id" to "101").size)

        // the stored guide is of zone 3: for zone 7 it is not shown, and the channel is loaded again
        val zone7 = withTimeout(20_000) { repository.getCurrentAndNextEpg(channel.copy(tz = 7)).transformWhile { emit(it); it.currentProgram == null }.toList() }
        // The first emission is empty because the stored rows belong to zone 3, which forces a new
        // load for zone 7.
        assertEquals(null, zone7.first().currentProgram)
        assertEquals(1, requests("/api/v4/epg", "id" to "101", "tz" to "7").size)
        // the partner's programmes come through the ads module
        val partner = withTimeout(20_000) { repository.getValvoroEpg(channel).first { it.isNotEmpty() } }
        // The partner guide arrives through the ads module but has the same titles as the daily
        // guide, and every entry carries channel 101.
        assertEquals(day.map { it.title }, partner.map { it.title })
        assertEquals(listOf(101L), partner.map { it.channelId }.distinct())
        // each answer was reported to the metrics as a connection to the API's host
        assertTrue(YandexMetrica.events().any { it.name == "Connect" && it.attributes["epg"] == "OK" && it.attributes["host"] == apiDomain && "${it.attributes["ip"]}".startsWith("127.") })
    }

    @Test
    fun aStoredGuideIsShownOnlyForItsTimeZoneAndRegion() = runBlocking {
        // Built directly on the common DAOs, so the rows inserted below are exactly what it reads.
        val local = EpgLocalSource(commonDatabase.epgDao(), commonDatabase.epgCacheDao(), EpgLocalSource.Strategy.ALL, TimeUtil.TimeStrategy.Server)
        val now = System.currentTimeMillis()
        commonDatabase.epgDao().insert(listOf(EpgEntity(1, 102, 1, now - 3_600_000, now + 3_600_000, "", "", "Новости", "", "", null, "", null, null, 0, "", "")))
        // The cache row records channel 102, zone 3 and region 77. A programme is shown only when
        // the request matches all three.
        commonDatabase.epgCacheDao().insert(EpgCacheEntity(102, 3, 77))
        val channel = QueueChannelData(102, 3, "Новости 24", 0, false, true)
        try {
            // regionFlow is a static shared with other tests. The finally block resets it to null
            // so that a failed assertion does not leave region 77 behind.
            EpgRepositoryImpl.regionFlow.value = 77
            assertEquals(listOf("Новости"), local.getEpgList(channel).first().map { it.title })
            // Same channel, same region, zone 5: the stored rows are hidden because the cache row
            // says zone 3.
            assertEquals(emptyList<EpgEntity>(), local.getEpgList(channel.copy(tz = 5)).first())
            EpgRepositoryImpl.regionFlow.value = 66
            assertEquals(emptyList<EpgEntity>(), local.getEpgList(channel).first())
            // With no region known at all, nothing is shown, even for a matching zone.
            EpgRepositoryImpl.regionFlow.value = null
            assertEquals(emptyList<EpgEntity>(), local.getEpgList(channel).first())
        } finally {
            EpgRepositoryImpl.regionFlow.value = null
        }
    }

    // ---- authorization ----

    @Test
    fun aPinCodeLogsInAWrongOneIsRefusedAndLogoutClearsTheUser() = runBlocking {
        val module = AuthorizeModule()
        // The local source is shared by the remote source and XTokenUseCase, so a token saved on
        // login is visible to all of them.
        val local = AuthorizeLocalSource(module.provideAuthorizeSharedPreferences(context), module.provideUserDao(commonDatabase))
        val remote = AuthorizeRemoteSource(
            apiClientConfig, module.provideDeviceAuthorizationService(apiClient), local, module.provideAuthorizationTVService(apiClient),
            module.provideFingerService(apiClient), module.provideUserInfoService(apiClient), XTokenUseCase(local),
            PresetsRepositoryImpl.getInstance(context), module.provideLoginSocialService(apiClient), module.provideLogoutService(apiClient),
            commonDatabase, Reporter(),
        )
        val repository = module.provideAuthorizeRepository(remote, local)

        // profileAuthorize succeeds before any PIN is sent and yields a positive profileId.
        assertTrue(repository.profileAuthorize())
        assertTrue(repository.profileId > 0)
        // A wrong PIN emits Loading and then a ServerError carrying the server's message, and
        // leaves no logged-in user stored.
        assertEquals(listOf(DataState.Loading, DataState.Error.ServerError("Неверный код")), repository.sendPinCode("0000").toList())
        assertFalse(repository.isLogged())
        assertFalse(repository.isLoggedUserExists())

        // The accepted PIN stores the user, after which isLogged and isLoggedUserExists turn true
        // and the email comes from the server's user data.
        assertEquals(listOf(DataState.Loading, DataState.Data(true)), repository.sendPinCode("4815").toList())
        assertTrue(repository.isLogged())
        assertTrue(repository.isLoggedUserExists())
        assertEquals("viewer@tvservice.example", repository.getUserEmail())

        // The fingerprint answer arrives through a callback. CompletableDeferred turns it into a
        // value that the coroutine can await with a timeout.
        val regionIso = CompletableDeferred<String>()
        repository.sendFingerprint(RequestFingerprintData("fp-1", "device-1")) { regionIso.complete(it) }
        assertEquals("RU-MOW", withTimeout(20_000) { regionIso.await() })
        val fingerprint = requests("/internal/api/v1/fingerprint").single()
        // The body sent to the server includes the device's loopback IP.
        assertTrue((fingerprint["body"] as String).contains("\"ip\":\"127.0.0."))

        assertTrue(repository.logout())
        // clearUserData follows logout; after both, the email reads back as an empty string.
        repository.clearUserData()
        assertFalse(repository.isLogged())
        assertFalse(repository.isLoggedUserExists())
        assertEquals("", repository.getUserEmail())
    }

    // ---- the API client and the client settings ----

    private fun download(repository: LegacyConfigRepository): ConfigData {
        // Turns the callback-based config download into a blocking call. An error completes the
        // future with an AssertionError, so get throws and the test fails. No answer within 20 s
        // throws a TimeoutException.
        val answer = CompletableFuture<ConfigData>()
        repository.forceUpdateConfig(object : ConfigInterface {
            override fun onConfigUpdated(configData: ConfigData) {
                answer.complete(configData)
            }

            override fun onConfigError(message: String) {
                answer.completeExceptionally(AssertionError(message))
            }
        })
        return answer.get(20, TimeUnit.SECONDS)
    }

    @Test
    fun clientSettingsAreStoredAndARegionChangeFlagsAPlaylistUpdate() {
        val presets = PresetsRepositoryImpl.getInstance(context)
        // File-backed, so the downloaded config stays readable through this repository for the
        // rest of the test.
        val configRepository = LegacyConfigRepository(legacyDatabase("config.db"), presets)
        val regions = RegionsUseCase(configRepository, presets, ConfigUseCase(configRepository))
        download(configRepository)

        val offered = (regions.getRegions().blockingGet() as Data.Info).item
        // Region 0 means no region has been chosen yet. The list keeps the server's order: 77, 66,
        // 54.
        assertEquals(0, offered.region)
        assertEquals(listOf(77, 66, 54), offered.regions.map { it.code })
        assertTrue(offered.regionName in listOf("77", "66", "54"))
        assertEquals("https://docs.playlist.example/privacy", configRepository.getDocsData().blockingGet().privacyPolicyUrl)
        assertEquals(listOf(1L, 2L), configRepository.getEpgCategoryFlowable().blockingFirst())
        assertEquals("Смотрите ТВ в приложении", configRepository.getShareText())

        // Choosing a new region returns true and flags the playlist for update.
        assertTrue(regions.setUserRegion(66, "Екатеринбург"))
        assertTrue(presets.getUpdatePlaylist())
        assertEquals(66, presets.getUserRegion())
        presets.setUpdatePlaylist(false)
        // Choosing the same region again returns false and does not raise the flag, so only an
        // actual change triggers a playlist update.
        assertFalse(regions.setUserRegion(66, "Екатеринбург"))
        assertFalse(presets.getUpdatePlaylist())

        download(configRepository)
        assertEquals("66", (regions.getRegions().blockingGet() as Data.Info).item.regionName)
        // The second download sends the chosen region as region_code=66, exactly once.
        assertEquals(1, requests("/api/v1/client-settings", "region_code" to "66").size)
    }

    @Test
    fun theBillingPackListComesThroughTheApiClient() = runBlocking {
        // The billing service is created straight from the client's Retrofit with the configured
        // headers. body()!! fails the test on an empty body.
        val packs = apiClient.retrofit.create(BillingService::class.java).getSubscription(apiClientConfig.headersMap).body()!!
        assertEquals(listOf("pack.base", "pack.cinema"), packs.map { it.identifier })
        assertEquals(listOf(101L, 102L), packs[0].channels.map { it.id })
        assertEquals("Без рекламы", packs[0].advantages.single().name)
        // The second pack has no promo price, and no pack is marked paid.
        assertEquals(null, packs[1].promoPrice)
        assertFalse(packs.any { it.isPaid })
    }
}
