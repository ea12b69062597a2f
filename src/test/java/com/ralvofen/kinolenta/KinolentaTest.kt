/*
 * Runs the series mini app's view models and Compose screens in Robolectric activities, built by
 * hand from KinolentaNetworkModule and the repositories, against the server that AppServer starts.
 * Tests check both the text on screen and the requests the server recorded. appConfig supplies the
 * domains, headers and version that reappear in those requests. show hosts each screen with a
 * ViewModelStoreOwner of its own, until polls while running the main looper, and tearDown destroys
 * every activity a test opened.
 */
package com.ralvofen.kinolenta

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import alnera.ru.ctv.AppTestRunner
import alnera.ru.ctv.Billing.StatusBilling
import alnera.ru.ctv.Billing.mvvm.data.DataInitBilling
import alnera.ru.ctv.Billing.mvvm.data.DataInitedBilling
import alnera.ru.ctv.Billing.mvvm.data.DataSubscribed
import alnera.ru.ctv.ui.fragments.kinolenta.billing.KinolentaSubscriptionOfferPriceProvider
import alnera.ru.ctv.ui.fragments.kinolenta.billing.KinolentaSubscriptionOfferPriceState
import alnera.ru.domain.ManualDI
import com.ralvofen.kinolenta.analytics.KinolentaAnalytics
import com.ralvofen.kinolenta.analytics.LimeMetrica
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent.Source
import com.ralvofen.kinolenta.analytics.rum.types.PlaybackEndReason
import com.ralvofen.kinolenta.data.api.client.ApiClientConfig
import com.ralvofen.kinolenta.data.api.client.AuthTokenProviderImpl
import com.ralvofen.kinolenta.data.api.client.interceptors.KinolentaLimeInterceptor
import com.ralvofen.kinolenta.data.api.repositories.local.AuthLocalSource
import com.ralvofen.kinolenta.data.api.requests.UserService
import com.ralvofen.kinolenta.data.repositories.BannersRepositoryImpl
import com.ralvofen.kinolenta.data.repositories.SubscriptionsRepositoryImpl
import com.ralvofen.kinolenta.data.repositories.TitlesRepositoryImpl
import com.ralvofen.kinolenta.data.repositories.UserRepositoryImpl
import com.ralvofen.kinolenta.di.AppConfig
import com.ralvofen.kinolenta.di.Domain
import com.ralvofen.kinolenta.di.KinolentaNetworkModule
import com.ralvofen.kinolenta.di.RUMDomain
import com.ralvofen.kinolenta.domain.models.ExternalSubscriptionData
import com.ralvofen.kinolenta.domain.usecases.GetGenreVideosUseCase
import com.ralvofen.kinolenta.domain.usecases.InitCommonEventDataUseCase
import com.ralvofen.kinolenta.domain.usecases.SendProfileEventUseCase
import com.ralvofen.kinolenta.domain.usecases.WatchSuperSetUseCase
import com.ralvofen.kinolenta.ui.components.banners.BannerVisuals
import com.ralvofen.kinolenta.ui.components.banners.BannersManager
import com.ralvofen.kinolenta.ui.components.dialogs.episodes.EpisodesDialogContent
import com.ralvofen.kinolenta.ui.components.dialogs.episodes.EpisodesDialogViewModel
import com.ralvofen.kinolenta.ui.player.PlayerVariant
import com.ralvofen.kinolenta.ui.player.analytics.PlayerTrackerFactory
import com.ralvofen.kinolenta.ui.player.analytics.rum.listeners.RUMEventListener
import com.ralvofen.kinolenta.ui.screens.content.CollectionContentScreen
import com.ralvofen.kinolenta.ui.screens.content.CollectionContentViewModel
import com.ralvofen.kinolenta.ui.screens.episodes.EpisodesScreen
import com.ralvofen.kinolenta.ui.screens.episodes.EpisodesUiState
import com.ralvofen.kinolenta.ui.screens.episodes.EpisodesViewModel
import com.ralvofen.kinolenta.ui.screens.main.MainScreen
import com.ralvofen.kinolenta.ui.screens.main.MainViewModel
import com.ralvofen.kinolenta.ui.screens.profile.ProfileScreenContent
import com.ralvofen.kinolenta.ui.screens.profile.ProfileUiState
import com.ralvofen.kinolenta.ui.screens.profile.previewAppInfoData
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState
import com.squareup.moshi.Moshi
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import stubs.server.AppServer
import tv.alnera.androidbillingmodule.service.EnumPaymentService

/**
 * The series mini app, through its own view models and screens, built as their @Inject
 * constructors and the network module build them (the host app's Hilt component and its AppConfig
 * are not in the tree: the test is that host), against the stand-in server (KinolentaRoutes).
 */
@RunWith(AppTestRunner::class)
class KinolentaTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * These values come back in the assertions: the X-Host-App header, versionName and versionCode
     * as x-app-version, and rumDomain as the host of /events.
     */
    private val appConfig = object : AppConfig {
        override val domain = Domain("kinolenta.example")
        override val rumDomain = RUMDomain("lm.alnera.tv")
        override val headers = KinolentaLimeInterceptor.Headers(mapOf("X-Host-App" to "ctv"))
        override val isRumEnabled = true
        override val appName = "ctv"
        override val versionName = "5.0.7"
        override val versionCode = "507"
        override val googleAuthKey = ""
        override val supportEmail = "support@example.com"
        override val googlePlayUrl = "https://play.google.com/store/apps/details?id=alnera.ru.ctvshka"
        override val debugEnvironment = false
        override val yookassaRedirectDeeplink = "ctv://yookassa"
    }
    /**
     * Kotlin runs initializers in declaration order, so the device id is in place before authLocal
     * and apiConfig below are built.
     */
    init {
        // the device's id, which a device has and Robolectric leaves empty
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    }

    private val authLocal = AuthLocalSource(context)
    private val apiConfig = ApiClientConfig(context, appConfig)
    private lateinit var userService: UserService
    /**
     * userService is built from retrofit, and retrofit needs this provider, so the provider
     * reaches userService through a lambda. The lambda reads it at call time, after setUp has
     * assigned it.
     */
    private val tokens = AuthTokenProviderImpl(authLocal, apiConfig) { userService }
    private val retrofit = KinolentaNetworkModule.provideRetrofit(context, appConfig, tokens)
    private val contents = KinolentaNetworkModule.provideContentsService(retrofit)
    /**
     * Lazy, so the repositories are built on first use, after setUp has assigned userService.
     * Built eagerly, they would touch the lateinit before it is set.
     */
    private val titles by lazy { TitlesRepositoryImpl(contents, userService, apiConfig) }
    private val users by lazy { UserRepositoryImpl(userService, authLocal) }
    private val subscriptions by lazy { SubscriptionsRepositoryImpl(userService) }

    @Before
    fun setUp() {
        // Comes first in setUp because the lazy repositories read it.
        userService = KinolentaNetworkModule.provideUserService(retrofit)
        AppServer.startOnce()
        // Clears the recorded requests, so requests and events see only this test's calls.
        AppServer.clearRequests()
        LimeMetrica.init(context, LimeMetrica.Companion.Domain.Lime)
        // Registers one AVC decoder (1280×720, Baseline profile at level 3.1, flexible YUV 420) in
        // Robolectric's codec list, for the player that the free-episode test runs.
        val baseline = CodecProfileLevel().apply {
            profile = CodecProfileLevel.AVCProfileBaseline
            level = CodecProfileLevel.AVCLevel31
        }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720))
                    .setProfileLevels(arrayOf(baseline))
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
            ).build()
        )
    }

    // ---- helpers ----

    private companion object {
        /** The key under which ViewModelProvider keeps a view model of a class. */
        const val DEFAULT_KEY = "androidx.lifecycle.ViewModelProvider.DefaultKey:"
    }

    private val activities = mutableListOf<ActivityController<out ComponentActivity>>()

    /** The screens leave: their players and coroutines end with them. */
    @After
    fun tearDown() {
        // Pausing, stopping and destroying each activity ends its screen, and idle then runs the
        // work this posts.
        activities.forEach { it.pause().stop().destroy() }
        idle()
    }

    /** Shows the content in an activity, with the view models the host's Hilt factory would give. */
    private fun show(content: @Composable () -> Unit): ComponentActivity {
        // setup takes the activity through to resumed, and the controller is kept for tearDown.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { activities += it }.get()
        val owner = object : ViewModelStoreOwner {
            // The store holds an EpisodesDialogViewModel, built over titles, under the key
            // ViewModelProvider uses for its class. A screen asking for one receives this instance
            // rather than creating one.
            override val viewModelStore = ViewModelStore().apply {
                put(DEFAULT_KEY + EpisodesDialogViewModel::class.qualifiedName, EpisodesDialogViewModel(GetGenreVideosUseCase(titles)))
            }
        }
        activity.setContent { CompositionLocalProvider(LocalViewModelStoreOwner provides owner, content = content) }
        idle()
        return activity
    }

    private fun idle(ms: Long = 50) {
        // Advances the paused main looper's clock by ms and runs whatever falls due, so delayed
        // posts fire too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /**
     * Checks the condition first, so a condition that already holds costs no idling. Between
     * checks it idles 50 ms of looper time and sleeps 10 ms of real time so that network threads
     * progress.
     */
    private fun until(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            idle()
            Thread.sleep(10)
        }
    }

    /**
     * Matches substrings, so a label inside a longer text counts.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Matches by path prefix, so a prefix such as /lenta/hls/10101/ covers every file below it.
     */
    private fun requests(path: String) = AppServer.requests().filter { (it["path"] as String).startsWith(path) }

    /** The analytics events the server received, by name: their event_json fields. */
    private fun events(name: String): List<Map<String, Any?>> = requests("/events").map { request ->
        @Suppress("UNCHECKED_CAST")
        val envelope = Moshi.Builder().build().adapter(Map::class.java).fromJson(request["body"] as String) as Map<String, Any?>
        // event_json is a JSON string inside the envelope. Its fields are merged over the
        // envelope's, and the inner value wins where a key appears in both.
        @Suppress("UNCHECKED_CAST")
        (envelope + (Moshi.Builder().build().adapter(Map::class.java).fromJson(envelope["event_json"] as String) as Map<String, Any?>))
    }.filter { it["event_name"] == name }

    /**
     * The view model takes contentId and episode_number from the saved state, with -1 passed as
     * the episode number.
     */
    private fun episodesModel(contentId: Int) = EpisodesViewModel(
        SavedStateHandle(mapOf("contentId" to contentId, "episode_number" to -1)),
        titles, subscriptions, WatchSuperSetUseCase(apiConfig, subscriptions, users), apiConfig, appConfig,
        PlayerTrackerFactory(context, apiConfig),
    )

    // ---- the jobs ----

    @Test
    fun mainScreenLoadsCategoriesAndCollectionsAndATabChangesThem() {
        val model = MainViewModel(titles)
        show { MainScreen({ _, _, _, _ -> }, { _, _, _ -> }, { _, _, _, _ -> }, {}, {}, model) }
        // "Новинки" belongs to the opening view of all categories, and "Смешное" shows only under
        // "Комедии".
        until("the collections of all categories") { shown("Новинки") }
        assertTrue(shown("Все") && shown("Драмы") && shown("Комедии"))
        assertFalse(shown("Смешное"))

        compose.onNodeWithText("Комедии").performClick()
        until("the collections of the comedies") { shown("Смешное") }
        assertFalse(shown("Новинки"))
        // The click reloads collections, and the last request's query carries category_id 2.
        assertEquals("2", requests("/lenta/api/collections").last().let { @Suppress("UNCHECKED_CAST") (it["params"] as Map<String, String>)["category_id"] })
        // every call of the mini app carries the host's header and the guest session's token
        val headers = @Suppress("UNCHECKED_CAST") (requests("/lenta/api/collections").last()["headers"] as Map<String, String>)
        // Header names are recorded in lower case, so the configured X-Host-App is read as
        // x-host-app.
        assertEquals("ctv", headers["x-host-app"])
        assertTrue(headers["authorization"]!!.startsWith("Bearer guest-"))
    }

    @Test
    fun collectionShowsItsTitlesPageByPageAndATitleOpensItsEpisodes() {
        // The collection id 12 and isHistory reach the view model through its saved state.
        val model = CollectionContentViewModel(SavedStateHandle(mapOf("collectionId" to 12, "isHistory" to false)), titles)
        val opened = mutableListOf<Triple<Int, String, Source>>()
        show {
            CollectionContentScreen("Новинки", 12, {}, Source.Main, isCarousel = false, isHistory = false,
                openEpisode = { id, title, source -> opened += Triple(id, title, source) }, openLastEpisode = { _, _, _, _ -> }, model = model)
        }
        until("the first page of the collection") { shown("Тайна семьи") }
        model.loadNextContent()
        // The second page brings the list to six titles and is the last, so canLoadMore turns
        // false after exactly two requests.
        until("both pages of the collection") { (model.contentState.value as? PaginationUiState.Data)?.data?.size == 6 }
        assertFalse((model.contentState.value as PaginationUiState.Data).canLoadMore)
        assertEquals(2, requests("/lenta/api/collections/12/titles").size)

        compose.onNodeWithText("Тайна семьи").performClick()
        // A click reports the title's id and name, with a source built from the collection's title
        // and id.
        assertEquals(Triple(105, "Тайна семьи", Source.CollectionDetails("Новинки", 12)), opened.single())
    }

    @Test
    fun freeEpisodePlaysAndAPaidOneStaysLockedWithoutASubscription() {
        val model = episodesModel(101)
        show {
            // Source.Named("bookmarks") is what start_watch reports below.
            EpisodesScreen(101, model, false, Source.Named("bookmarks"), {}, {}, { _, _, _, _ -> }, {}, {}, null, ExternalSubscriptionData.None, true)
        }
        until("the episodes") { model.uiState.value is EpisodesUiState.Data }
        val state = model.uiState.value as EpisodesUiState.Data
        assertEquals((1..6).toList(), state.videos.map { it.episodeNumber })
        // Of the six episodes, only the first two are available.
        assertEquals(listOf(true, true, false, false, false, false), state.videos.map { it.isAvailable })
        assertEquals(2, requests("/lenta/api/titles/101/episodes").size)
        until("the marking of the title") { shown("Реклама. ООО «Кинолента»") }

        // the free first episode plays the server's stream through the mini app's player
        until("the start of the watch") { events("start_watch").isNotEmpty() }
        // Segments under episode 10101's path were requested, so the player really fetched the
        // stream.
        assertTrue(requests("/lenta/hls/10101/").any { (it["path"] as String).endsWith(".ts") })
        // The source reaches the event as a JSON object keyed by its kind.
        assertEquals(mapOf("named" to "bookmarks"), events("start_watch").single()["source"])   // as the bookmarks open it

        // the pager comes to the third, which is paid: the coins do not pay for it, the mini app offers an ad, which does not come
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(2)
        until("the offer") { shown("Недостаточно монет") }
        // The server refused the purchase with 402, which the screen shows as too few coins.
        assertEquals(402, requests("/lenta/api/episodes/10103/purchase").single()["status"])
        compose.onNodeWithText("Смотреть рекламу").performClick()
        until("the ad's failure") { shown("Не удалось показать рекламу") }
        // The ad never comes, so no confirm request is sent.
        assertTrue(requests("/lenta/api/episodes/10103/ads/confirm").isEmpty())
        val after = model.uiState.value as EpisodesUiState.Data
        assertFalse(after.episodeAvailable)
        // The locked episode keeps an empty stream URL, and its segments are never requested.
        assertEquals("", after.videos[2].streamUrl)
        assertTrue(shown("Серия платная: 5 монет"))
        assertTrue(requests("/lenta/hls/10103/").isEmpty())
    }

    @Test
    fun profileShowsTheGuestAndItsErrorAndTheTopUpButtonActs() {
        // The guest's data, balance and plans are loaded directly, and getOrThrow fails the test
        // on a failed Result.
        val user = runBlocking { users.getUserDataOnce() }!!
        val balance = runBlocking { users.getCoinBalanceOnce() }.getOrThrow()
        val plans = runBlocking { subscriptions.getSubscriptions() }.getOrThrow()
        assertTrue(user.isGuest)
        // A Compose state, so assigning Error below recomposes the same screen.
        val state = androidx.compose.runtime.mutableStateOf<ProfileUiState>(
            ProfileUiState.Data.UserIsNotLoggedIn(plans, emptyList(), previewAppInfoData(), user, balance)
        )
        var topUps = 0
        var retries = 0
        show {
            // Only the top-up and retry callbacks count here; the others do nothing.
            ProfileScreenContent(state.value, context, "5.0.7", "507", {}, rememberNavController(), { topUps++ }, {}, { retries++ }, {}, {}, {}, {})
        }
        until("the profile") { shown("Баланс: 0 монет") }
        assertTrue(shown("Войти") && shown("Месяц") && shown("Версия 5.0.7 (507)"))
        compose.onNodeWithText("Пополнить").performClick()
        assertEquals(1, topUps)

        state.value = ProfileUiState.Error
        until("the error") { shown("Что-то пошло не так") }
        compose.onNodeWithText("Повторить").performClick()
        assertEquals(1, retries)
    }

    @Test
    fun aViewAndAnActionProduceTheirRumEventsWithTheirFields() {
        // The listener hands each event to KinolentaAnalytics.reportEvent, and the server records
        // it under /events.
        val tracker = PlayerTrackerFactory(context, apiConfig).create(RUMEventListener(KinolentaAnalytics::reportEvent))
        tracker.startSession(PlayerVariant.Episode, "101", "10101", "https://kinolenta.example/lenta/hls/10101/index.m3u8", System.currentTimeMillis())
        // While preloading, a start reports nothing.
        tracker.onActivePlaybackStart(System.currentTimeMillis()) // still preloading: no start
        tracker.setPreload(false)
        tracker.onActivePlaybackStart(System.currentTimeMillis())
        // A second start in the same session adds no event, as single below checks.
        tracker.onActivePlaybackStart(System.currentTimeMillis())
        tracker.onPlayTap(System.currentTimeMillis())
        tracker.onPlaybackSessionEnd(PlaybackEndReason.UserExit)
        // Only the first end counts: the session ends with user_exit, and NetworkLost adds
        // nothing.
        tracker.onPlaybackSessionEnd(PlaybackEndReason.NetworkLost)
        until("the events") { events("playback_session_end").isNotEmpty() && events("play_tap").isNotEmpty() }
        // The extra 500 ms lets any duplicate arrive, so the single checks can catch it.
        idle(500)

        val autostart = events("play_autostart").single()
        val tap = events("play_tap").single()
        val end = events("playback_session_end").single()
        for (event in listOf(autostart, tap, end)) {
            assertEquals("101", event["content_id"])
            assertEquals("10101", event["episode_id"])
            assertEquals("ctv", event["application_code"])
            assertEquals("android", event["platform"])
            assertNotNull(event["event_id"])
            assertNotNull(event["event_time_client"])
            // The /events requests go to appConfig's rumDomain as their host.
            assertEquals("lm.alnera.tv", AppServer.requests().first { it["path"] == "/events" }["host"])
        }
        // The autostart and the end share one playback session id.
        assertEquals(autostart["playback_session_id"], end["playback_session_id"])
        assertEquals("user_exit", end["end_reason"])
        assertEquals(context.packageName, autostart["app_package_name"])
    }

    @Test
    fun profileEventCarriesTheCommonFieldsAndEachWatchItsPreviousEpisode() {
        runBlocking {
            // Runs the profile use case once, with a banners repository among its inputs. The
            // first banner BannersManager emits is then expected within five seconds.
            SendProfileEventUseCase(authLocal, users, BannersRepositoryImpl(userService), apiConfig, InitCommonEventDataUseCase(users, apiConfig))()
        }
        assertEquals("Новый сезон", (runBlocking { withTimeout(5_000) { BannersManager.banners.first() } } as BannerVisuals.Banner).banner.title)
        val superset = WatchSuperSetUseCase(apiConfig, subscriptions, users)
        LimeMetrica.reportWatchSuperSet(runBlocking { superset(3, 10103, 101, true, 6, 4, Source.Feed) })
        LimeMetrica.reportWatchSuperSet(runBlocking { superset(1, 10201, 102, false, 6, 6, Source.Genre("Комедия", 2)) })
        until("the events") { events("profile").isNotEmpty() && events("watch-superset").size == 2 }

        val profile = events("profile").single()
        assertEquals("guest", profile["auth_network"])
        assertEquals("ctv", profile["app_name"])
        assertEquals("RU", profile["country"])
        assertEquals(apiConfig.deviceId, profile["device_id"])
        // Sorting by content_id puts title 101's watch first and title 102's second.
        val (first, second) = events("watch-superset").sortedBy { (it["content_id"] as Number).toInt() }
        assertEquals(false, first["has_subscription"])
        assertEquals(false, first["has_purchased_coins"])
        assertEquals(true, first["episode_is_paid"])
        assertEquals("feed", first["source"])
        assertEquals(profile["session_id"], first["session_id"])
        // The first watch has no previous episode. The second names the first watch's episode,
        // 10103, read back as a Double.
        assertFalse(first.containsKey("previous_episode_id"))
        assertEquals(10103.0, second["previous_episode_id"])
        // Source.Genre reports as "genre" and Source.Feed as "feed".
        assertEquals("genre", second["source"])
    }

    @Test
    fun episodeListLocksPaidEpisodesUnlessSubscribedAndLeavesTheFirstLockedOneToBuy() {
        val subscribed = androidx.compose.runtime.mutableStateOf(false)
        val picked = mutableListOf<Int>()
        var tips = 0
        // title 102: the trailer (0) and episodes 1..4; 0 and 1 are free, 2..4 paid
        show {
            // Episode "2" is paid yet picked, as the first locked one left to buy. "3" is not
            // picked and instead counts once in tips.
            EpisodesDialogContent("Офисный роман", emptyList(), "", 5, 3, 2, 0, subscribed.value, { picked += it }, {}, { tips++ }, {}, true)
        }
        compose.onNodeWithText("1").performClick()
        compose.onNodeWithText("2").performClick()
        compose.onNodeWithText("3").performClick()
        assertEquals(listOf(1, 2), picked)
        assertEquals(1, tips)

        subscribed.value = true
        // Once subscribed, the paid "4" is picked and tips stay at 1.
        idle()
        compose.onNodeWithText("4").performClick()
        assertEquals(listOf(1, 2, 4), picked)
        assertEquals(1, tips)
    }

    @Test
    fun subscriptionOnlyTitleOffersPlansAndTheHostsBillingGetsAnUnaffordableEpisode() {
        val onlyModel = episodesModel(106)
        show { EpisodesScreen(106, onlyModel, false, Source.Main, {}, {}, { _, _, _, _ -> }, {}, {}, null, ExternalSubscriptionData.None, true) }
        until("the episodes") { onlyModel.uiState.value is EpisodesUiState.Data }
        // Index 1 moves to the second episode, which only a subscription opens, so plans are
        // offered and no purchase is tried.
        onlyModel.onVideoChanged(1)
        until("the subscription offer") { shown("Только по подписке") && shown("Неделя") }
        assertTrue(requests("/lenta/api/episodes/10602/purchase").isEmpty())

        val billed = mutableListOf<Pair<Int, () -> Unit>>()
        val model = episodesModel(104)
        show {
            // The host's billing callback takes an episode id and a fallback to run.
            EpisodesScreen(104, model, false, Source.Main, {}, {}, { _, _, _, _ -> }, {}, {}, { id, fallback -> billed += id to fallback },
                ExternalSubscriptionData.None, true)
        }
        until("the episodes") { model.uiState.value is EpisodesUiState.Data }
        model.onVideoChanged(1)
        // The unaffordable second episode, 10402, goes to the host's billing instead of a
        // purchase.
        until("the host's billing") { billed.isNotEmpty() }
        assertEquals(10402, billed.single().first)
        // Running the fallback starts an ad session. With no ad, the session is completed with
        // success "0" and the episode stays locked.
        billed.single().second()
        until("the ad session's failure") { requests("/lenta/api/episodes/10402/ads/complete").isNotEmpty() }
        assertEquals("0", @Suppress("UNCHECKED_CAST") (requests("/lenta/api/episodes/10402/ads/complete").single()["form"] as Map<String, String>)["success"])
        assertFalse((model.uiState.value as EpisodesUiState.Data).videos[1].isAvailable)
    }

    @Test
    fun refusedTokenIsRefreshedOnceWithAllHeaders() {
        // The stale token makes the first profile call fail with 401, and the client refreshes the
        // token and repeats the call once.
        authLocal.updateToken("stale")
        assertNotNull(runBlocking { users.getUserDataOnce() })
        val calls = requests("/lenta/api/profile")
        assertEquals(listOf(401, 200), calls.map { it["status"] })
        @Suppress("UNCHECKED_CAST")
        val retry = calls[1]["headers"] as Map<String, String>
        // The repeat carries the fresh token along with the other headers: x-app-version joins
        // versionName and versionCode as "5.0.7(507)".
        assertEquals("Bearer ${authLocal.token}", retry["authorization"])
        assertEquals("5.0.7(507)", retry["x-app-version"])
        assertNotNull(retry["x-timezone"])
    }

    @Test
    fun subscriptionOfferOfTheAppTakesItsPriceFromThePaymentServiceThatStarted() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { activities += it }.get()
        val billing = ManualDI.provideBilling(activity)
        // Builds a billing result in which only the given payment service started, with no
        // subscription.
        fun inited(service: EnumPaymentService) =
            DataInitedBilling(DataInitBilling(hashMapOf(service to true), StatusBilling.OK), DataSubscribed(false))

        val yooMoney = KinolentaSubscriptionOfferPriceProvider(billing)
        assertEquals(KinolentaSubscriptionOfferPriceState.Loading, yooMoney.priceState.value)
        // For yooMoneyWebView the state changes at once, without waiting on billing.
        yooMoney.observe(activity, inited(EnumPaymentService.yooMoneyWebView))
        assertEquals(KinolentaSubscriptionOfferPriceState.YooMoney, yooMoney.priceState.value)

        // the store's price comes once billing has started its services
        var started: DataInitBilling? = null
        // A price for the google service needs billing to have started, so its start is observed
        // until it arrives.
        billing.getLiveDataInitBilling(activity).observe(activity) { started = it }
        until("billing's start") { started != null }
        val store = KinolentaSubscriptionOfferPriceProvider(billing)
        // Only google is marked started, with the state that billing itself reported.
        store.observe(activity, DataInitedBilling(DataInitBilling(hashMapOf(EnumPaymentService.google to true), started!!.stateInited), DataSubscribed(false)))
        until("the store's price") { store.priceState.value != KinolentaSubscriptionOfferPriceState.Loading }
        // The price arrives as amount and currency strings.
        assertEquals(KinolentaSubscriptionOfferPriceState.Store("149", "RUB"), store.priceState.value)
        // DataSubscribed(false) leaves isHasSubsribed false.
        assertFalse(inited(EnumPaymentService.google).isHasSubsribed)
    }
}
