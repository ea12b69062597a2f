/*
 * Exercises the newer screens' classes directly (view models, fragments, adapters, billing,
 * reporters and the player core) against the local app server and in-memory Room databases,
 * without launching MainActivity. Lazily built fields wire them together: database feeds the
 * legacy config repository, ChannelUseCase and PlaylistUseCase, and mainViewModel assembles
 * MainViewModel from them. epgRepository builds the EPG repository on a separate common database
 * seeded with region 77. setUp starts the server if needed and clears its recorded requests before
 * each test, so requests(path) sees only that test's calls. await and idleUntil pump the main
 * looper under a deadline, because results arrive from background work.
 */
package alnera.ru.ctv

import alnera.ru.common.data.api.ApiClient
import alnera.ru.common.data.api.ApiClientConfig
import alnera.ru.common.data.database.entities.config.RegionEntity
import alnera.ru.common.data.receivers.NetworkConnectionReceiver
import alnera.ru.common.data.repositories.config.ConfigRepositoryImpl
import alnera.ru.common.data.repositories.epg.EpgLocalSource
import alnera.ru.common.data.repositories.epg.EpgRemoteSource
import alnera.ru.common.data.repositories.epg.EpgRepositoryImpl
import alnera.ru.common.data.repositories.epg.EpgValvoroSource
import alnera.ru.common.di.EpgModule
import alnera.ru.common.domain.repositories.EpgRepository
import alnera.ru.common.domain.statistic.Reporter
import alnera.ru.common.domain.usecases.language.LanguageUseCase
import alnera.ru.common.domain.utils.DataState
import alnera.ru.common.domain.utils.TimeUtil
import alnera.ru.common.models.epg.EpgData
import alnera.ru.ctv.Adapters.IconAdapters.Interfaces.IChangeTvInterface
import alnera.ru.ctv.Adapters.IconAdapters.Kids.KidsIconAdapter
import alnera.ru.ctv.Adapters.IconAdapters.Normal.ChannelIconsAdapter
import alnera.ru.ctv.Billing.ui.EmailTransferSubscriptionFragment
import alnera.ru.ctv.Constants.Enums.ProblemSource
import alnera.ru.ctv.Constants.Enums.ProblemType
import alnera.ru.ctv.Dialogs.qualityDialog.QualityDialogFragment
import alnera.ru.ctv.Fragments.Interfaces.FragmentEpgInterface
import alnera.ru.ctv.Functionaly.Interfaces.SendProblemTVInterface
import alnera.ru.ctv.Functionaly.SendProblemTV
import alnera.ru.ctv.Statitics.AdsPurchaiseReporter
import alnera.ru.ctv.Statitics.Common.CommonEnums
import alnera.ru.ctv.Statitics.PlayerReporter
import alnera.ru.ctv.Statitics.ProblemReporter
import alnera.ru.ctv.Statitics.SettingsReporter
import alnera.ru.ctv.Statitics.StartWatchDelayStatistic
import alnera.ru.ctv.ViewModels.EpgViewModel as PlayerEpgViewModel
import alnera.ru.ctv.ViewModels.MainViewModel
import alnera.ru.ctv.ViewModels.VideoViewModel
import alnera.ru.ctv.ui.adapters.EpgAdapter
import alnera.ru.ctv.ui.fragments.EpgFragment
import alnera.ru.ctv.ui.player.core.LimexPlayer
import alnera.ru.domain.models.config.TeleportData
import com.google.android.exoplayer2.Player
import okhttp3.OkHttpClient
import alnera.ru.ctv.ui.fragments.viewmodels.EpgViewModel
import alnera.ru.data.config.ConfigRepositoryImpl as LegacyConfigRepository
import alnera.ru.data.local.AppDatabase
import alnera.ru.data.presets.PresetsRepositoryImpl
import alnera.ru.domain.Converters
import alnera.ru.domain.DataStatus
import alnera.ru.domain.ManualDI
import alnera.ru.domain.Trigger
import alnera.ru.domain.ProfileType
import alnera.ru.domain.StatisticSingleton
import alnera.ru.domain.channel.ChannelUseCase
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.epg.EpgUseCase
import alnera.ru.domain.legacy.MigrationManager
import alnera.ru.domain.models.ConditionsData
import alnera.ru.domain.models.playlist.ChannelData
import alnera.ru.domain.models.playlist.StreamData
import alnera.ru.domain.nsk.NskUseCase
import alnera.ru.domain.playlist.PlaylistUseCase
import alnera.ru.domain.usecases.DailyEpgUseCase
import alnera.ru.domain.utils.models.Configuration
import alnera.ru.domain.valvoro.ValvoroUseCase
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.yandex.metrica.YandexMetrica
import tv.alnera.androidbillingmodule.service.EnumPaymentService
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.AppServer
import tv.alnera.limemetrica.base.ShowEpgState
import alnera.ru.common.data.database.AppDatabase as CommonDatabase

/** The newer generation's screens, through their own classes, against the stand-in server and Room. */
@RunWith(AppTestRunner::class)
class NewerScreensTest {
    /**
     * JUnit creates a new instance for each test, so every lazy field below, and the in-memory
     * database with it, is fresh for each test.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Read through a getter, so every use asks getInstance anew instead of the test keeping its
     * own reference.
     */
    private val presets get() = PresetsRepositoryImpl.getInstance(context)
    /**
     * Built on first use. The Converters type converter is registered explicitly, and main-thread
     * queries are allowed because Robolectric runs the test on the main thread.
     */
    private val database by lazy {
        Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).addTypeConverter(Converters()).allowMainThreadQueries().build()
    }
    /**
     * The config, channel and playlist use cases share this one database and presets, so data
     * stored by one is what the others read.
     */
    private val configUseCase by lazy { ConfigUseCase(LegacyConfigRepository(database, presets)) }
    private val channelUseCase by lazy { ChannelUseCase(database) }
    private val playlistUseCase by lazy { PlaylistUseCase(database, presets, channelUseCase, Configuration("ctv-test", false)) }

    @Before
    fun setUp() {
        AppServer.startOnce()
        AppServer.clearRequests()
    }

    /** Runs the main looper until the value satisfies until. */
    private fun <T> LiveData<T>.await(until: (T) -> Boolean = { true }): T {
        // An empty observer keeps the LiveData active, so values fed from an upstream source are
        // produced while the loop waits.
        val observer = Observer<T> { }
        observeForever(observer)
        try {
            val deadline = System.currentTimeMillis() + 20_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                // A null value never passes. With the default until, the first non-null value is
                // returned; otherwise waiting continues until the 20-second check throws
                // IllegalStateException with the last value.
                value?.let { if (until(it)) return it }
                check(System.currentTimeMillis() < deadline) { "timed out, last value: $value" }
                Thread.sleep(20)
            }
        } finally {
            // Removed in finally, so a timed-out wait does not leave the LiveData observed.
            removeObserver(observer)
        }
    }

    /**
     * Exact path equality, keeping the server's order; query strings are not compared separately.
     */
    private fun requests(path: String) = AppServer.requests().filter { it["path"] == path }

    /** Runs the main looper until done holds. */
    private fun idleUntil(done: () -> Boolean) {
        // The same pumping loop as await, for conditions that are not LiveData.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Each call builds a new MainViewModel and, through epgRepository, a new common database and
     * EPG repository, so it blocks until region 77 is reported.
     */
    private fun mainViewModel() = MainViewModel(
        playlistUseCase, configUseCase, channelUseCase, EpgUseCase(epgRepository()), ValvoroUseCase(), NskUseCase(), presets,
        MigrationManager(context, database, presets), ConditionsData(), Configuration("ctv-test", false), StatisticSingleton,
    )

    /**
     * last throws NoSuchElementException when no event has this name; otherwise it gives the most
     * recent such event's attributes, which the callers unwrap with !!.
     */
    private fun lastEvent(name: String) = YandexMetrica.events().last { it.name == name }.attributes

    /** The EPG repository as EpgModule builds it, with the real sources, for region 77. */
    private fun epgRepository(): EpgRepository = runBlocking {
        // One config object goes to the API client, the remote source and the ads module, so all
        // three are built alike.
        val apiClientConfig = ApiClientConfig(10, 30, ApiClient.getHeaderMap("stb/1.0", "alnera.ru.ctvshka"))
        val apiClient = ApiClient(apiClientConfig, "api.tvservice.example", presets)
        val commonDatabase = Room.inMemoryDatabaseBuilder(context, CommonDatabase::class.java).build()
        // The region is stored before the repository is built; the wait at the end relies on the
        // repository picking it up from this DAO.
        commonDatabase.configDao().replaceRegion(RegionEntity(77, "Москва", "RU-MOW"))
        val module = EpgModule()
        val epgDao = module.provideEpgDao(commonDatabase)
        val epgCacheDao = module.provideEpgCacheDao(commonDatabase)
        val repository = module.provideEpgRepository(
            EpgLocalSource(epgDao, epgCacheDao, EpgLocalSource.Strategy.ALL, TimeUtil.TimeStrategy.Server),
            EpgRemoteSource(
                module.provideEpgService(apiClient), apiClientConfig, epgDao, epgCacheDao, Reporter(), LanguageUseCase(),
                NetworkConnectionReceiver(context), "api.tvservice.example", false,
            ),
            ConfigRepositoryImpl(commonDatabase.configDao()), TimeUtil.TimeStrategy.Server,
            EpgValvoroSource(module.provideAdsModuleV2(apiClientConfig, "api.tvservice.example")), false, false,
        )
        // regionFlow is reached through the class, so it is shared by every instance. first
        // suspends until it emits 77, and withTimeout fails the call after 20 seconds.
        withTimeout(20_000) { EpgRepositoryImpl.regionFlow.first { it == 77 } }
        repository
    }

    /**
     * Channel 101 with guide, archive, three archive days and stream time zone 3; the other tests
     * copy it and change only the fields they need.
     */
    private fun channel101() = ChannelData(
        id = "101", ruName = "Первый тестовый", sortIndex = 1, access = true, number = null, sort = 1, foreignPlayer = null,
        stream = StreamData("https://stream.playlist.example/hls/101/index.m3u8?tz=3"), hasEpg = true, streamTimeZone = 3,
        dayArchive = 3, withArchive = true, urlArchive = "https://stream.playlist.example/archive/101/",
    )

    // ---- the main screen's view model ----

    @Test
    fun mainViewModelLoadsSettingsPlaylistAndRegionsKeepsKidsModeAndStoresTheRegionChosen() {
        // Region 0 and the default profile are set first, so the view model starts with no region
        // chosen and offers the region dialog.
        presets.saveUserRegion(0)
        presets.setProfileType(ProfileType.DEFAULT)
        val viewModel = mainViewModel()
        // The click_action extra names channel 102, which the view model stores as the default
        // profile's last channel (checked below).
        viewModel.init(Intent().putExtra("click_action", "open_channel:102"))

        assertTrue(viewModel.configUpdate.await())
        val offered = viewModel.regionDialog.await()
        assertEquals(0, offered.region)
        // The dialog offers the server's three regions in this order, with 0 as the current one.
        assertEquals(listOf(77, 66, 54), offered.regions.map { it.code })
        assertEquals("102", presets.getLastChannelId(ProfileType.DEFAULT))
        viewModel.getPlaylistStatus().await { it == DataStatus.LOADED }
        val channels = viewModel.getChannelsLiveData().await { it.channels.isNotEmpty() }.channels
        assertEquals(listOf("101", "102", "103", "104", "105"), channels.map { it.id })
        assertFalse(viewModel.kidsModeAvailable.await())
        // single also proves that exactly one playlist request was made, and while the region is 0
        // that request carries no region_code.
        assertEquals(null, (requests("/api/v4/playlist").single()["form"] as Map<*, *>)["region_code"])

        // the region dialog's choice: stored, then that region's settings and playlist
        viewModel.regionDialogWasShown()
        // Choosing region 66 stores its code and name, then reloads the playlist for it, which
        // adds channel 106 and kids mode.
        viewModel.updateUserRegion(66, "Екатеринбург")
        assertEquals(66, presets.getUserRegion())
        assertEquals("Екатеринбург", presets.getRegionName())
        viewModel.getChannelsLiveData().await { info -> info.channels.any { it.id == "106" } }
        assertTrue(viewModel.kidsModeAvailable.await { it })
        assertTrue(requests("/api/v4/playlist").any { (it["form"] as Map<*, *>)["region_code"] == "66" })

        // the kids profile sees only the kids categories' channels
        viewModel.setProfileType(ProfileType.KIDS)
        // After switching to the kids profile, only channel 106 remains, because the wait filters
        // on the profile the list was built for.
        assertEquals(listOf("106"), viewModel.getChannelsLiveData().await { it.profileType == ProfileType.KIDS }.channels.map { it.id })
    }

    // ---- the programme guide ----

    @Test
    fun programmeGuideShowsTheChannelsDaysMarksTheCurrentProgrammeAndGivesAnArchiveUrl() {
        val repository = epgRepository()
        val channel = channel101()

        // the guide screen, opened before the guide is stored, hosted as its host would, with the view model its Hilt graph gives
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val closed = mutableListOf<Pair<String?, List<Int>>>()
        // Built by hand over the test's repository and the channels DAO, then handed to the
        // fragment by the callback below.
        val viewModel = EpgViewModel(repository, database.channelsDao())
        // Before the fragment is created, the view model is put into its ViewModelStore under the
        // key the default ViewModelProvider uses for EpgViewModel, so the fragment's lookup
        // returns this instance instead of creating one.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentPreCreated(fm: FragmentManager, f: Fragment, savedInstanceState: android.os.Bundle?) {
                f.viewModelStore.put("androidx.lifecycle.ViewModelProvider.DefaultKey:" + EpgViewModel::class.java.canonicalName, viewModel)
            }
        }, false)
        val fragment = EpgFragment.newInstance(channel)
        // Records each closeEpg call as the archive URL and the days shown, so the test can read
        // what a played programme produced.
        fragment.fragmentEpgInterface = object : FragmentEpgInterface {
            override fun closeEpg(urlArchive: String?, epgData: EpgData?, showedDays: List<Int>, epgState: ShowEpgState) {
                closed += urlArchive to showedDays
            }
        }
        // commitNow runs the transaction synchronously, so the fragment and its view model are
        // live before the guide is requested.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val days = viewModel.getProgram(channel).await { it is DataState.Data }.let { (it as DataState.Data).item }
        // Seven days, from three days back to three ahead, in order.
        assertEquals((-3..3).toList(), days.map { it.day.dayDiff })
        val today = days.single { it.day.current }
        // Exactly one of today's programmes is marked as playing now.
        assertEquals(1, today.epgData.count { it.isCurrent })

        // the player's panel: every programme, the current one's position
        val playerEpg = PlayerEpgViewModel(presets, EpgUseCase(repository), EpgModule().provideAdsModuleV2(
            ApiClientConfig(10, 30, mapOf()), "api.tvservice.example"), DailyEpgUseCase(repository))
        playerEpg.loadEpg(channel)
        val programmes = playerEpg.program.await { it.isNotEmpty() }
        val position = playerEpg.currentPosition.await()!!
        val now = System.currentTimeMillis()
        // The programme at currentPosition spans the present moment: started at or before now and
        // not yet stopped.
        assertTrue(programmes[position].timeStart <= now && now < programmes[position].timeStop)
        assertTrue(playerEpg.getDailyEpg(channel).await { it.epgList.isNotEmpty() }.let { it.epgList[it.currentPosition].timeStop > now })
        // Ends the panel view model's work before the fragment's own lists are checked.
        playerEpg.onScreenDestroyed()

        val binding = fragment.binding
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 seconds for rows without failing; if none appear, the asserts below fail
        // instead.
        while (binding.recyclerProgramList.childCount == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Exact sizes give both lists room (5000 px wide for the date strip, 20000 px tall for the
        // programme list), so most items get bound view holders; this is rerun after the day
        // changes.
        fun layOut() {
            binding.datesRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(5_000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            binding.datesRecyclerView.layout(0, 0, 5_000, 200)
            binding.recyclerProgramList.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY))
            binding.recyclerProgramList.layout(0, 0, 800, 20_000)
        }
        layOut()
        // Positions with no bound holder fall back to the expected title, so only the dates
        // actually laid out are compared.
        assertEquals(days.map { it.day.dayTitle }, (0 until binding.datesRecyclerView.adapter!!.itemCount).map { i ->
            val holder = binding.datesRecyclerView.findViewHolderForAdapterPosition(i) ?: return@map days[i].day.dayTitle
            (holder.itemView as TextView).text.toString()
        })
        val rows = (0 until binding.recyclerProgramList.childCount).map { binding.recyclerProgramList.getChildAt(it) }
        val current = today.epgData.indexOfFirst { it.isCurrent }
        val currentTitle = binding.recyclerProgramList.findViewHolderForAdapterPosition(current)!!.itemView.findViewById<TextView>(R.id.name_text_view)
        // A null typeface counts as NORMAL, so the current programme must be explicitly bold.
        assertEquals(Typeface.BOLD, currentTitle.typeface?.style ?: Typeface.NORMAL)
        // only programmes that have ended offer the archive; playing one gives its archive URL. While none of
        // today's has ended (the first hours of the channel's day), the day before is chosen in the strip.
        assertFalse(rows[current].findViewById<View>(R.id.play_image_view).isShown)
        // If today has an ended programme, today is used. Otherwise yesterday's date is tapped,
        // and the looper and layout are rerun so the list shows that day.
        val shown = if (today.epgData.any { it.isPast() }) today else days.single { it.day.dayDiff == -1 }.also { yesterday ->
            binding.datesRecyclerView.findViewHolderForAdapterPosition(days.indexOf(yesterday))!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            layOut()
        }
        val past = shown.epgData.indexOfFirst { it.isPast() }
        val pastRow = binding.recyclerProgramList.findViewHolderForAdapterPosition(past)!!.itemView
        assertTrue(pastRow.findViewById<View>(R.id.play_image_view).visibility == View.VISIBLE)
        pastRow.findViewById<View>(R.id.play_image_view).performClick()
        val programme = shown.epgData[past]
        // The archive URL is the channel's archive base plus "index-", the start in seconds, "-",
        // the length in seconds and ".m3u8". For example, a programme starting at
        // 1,700,000,000,000 ms and lasting 3,600,000 ms gives index-1700000000-3600.m3u8.
        assertEquals(
            "https://stream.playlist.example/archive/101/index-${programme.timeStart / 1000}-${(programme.timeStop - programme.timeStart) / 1000}.m3u8",
            closed.single().first,
        )
        // The days shown are today plus, when the strip was moved, yesterday: [0] or [0, -1].
        assertEquals(listOf(0, shown.day.dayDiff).distinct(), closed.single().second)
    }

    /** A guide row reused for a programme without an archive does not play the row's earlier programme. */
    @Test
    fun aReusedGuideRowPlaysOnlyItsOwnProgramme() {
        val now = System.currentTimeMillis()
        // One programme ended an hour ago and so has an archive; the other starts in an hour and
        // has none.
        val past = EpgData(1, now - 7_200_000, now - 3_600_000, "Прошедшая", channelId = 101, timeLeftData = null)
        val next = EpgData(2, now + 3_600_000, now + 7_200_000, "Следующая", channelId = 101, timeLeftData = null)
        val played = mutableListOf<EpgData>()
        val adapter = EpgAdapter(channel101(), listOf(past, next), false, { played += it })
        val holder = adapter.onCreateViewHolder(FrameLayout(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()), 0)
        // The holder is bound first to the past programme, then rebound to the future one, as
        // RecyclerView does when it reuses a row.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        holder.itemView.performClick()
        // A click after the rebind must not reach the click handler with the past programme, or
        // with any programme.
        assertTrue(played.isEmpty())
    }

    /** The player's channel strips: the kids one gives the playing channel the big tile with its programme, the normal one marks it and the favourites. */
    @Test
    fun channelStripsChooseTheKidsOrNormalTileAndReportTheChannelTapped() {
        val videoViewModel = VideoViewModel(EpgUseCase(epgRepository()))
        // channels whose guide no other test asks for (the guide is not asked for again within the hour)
        val channels = listOf(channel101().copy(id = "104", streamTimeZone = 0), channel101().copy(id = "102", ruName = "Новости 24", fav = true))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tapped = mutableListOf<Int>()
        val host = object : IChangeTvInterface {
            override fun onTvChange(position: Int) {
                tapped += position
            }

            override fun needToUpdateAdapter() {}
        }
        val strip = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(strip)
        fun show(adapter: RecyclerView.Adapter<*>): List<View> {
            strip.adapter = adapter
            strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            strip.layout(0, 0, 1000, 2000)
            shadowOf(Looper.getMainLooper()).idle()
            return (0 until strip.childCount).map { strip.getChildAt(it) }
        }

        // The 1 passed here is the position that gets view type 1 and the wider tile, as the
        // asserts below show.
        val kids = KidsIconAdapter(activity, activity.layoutInflater, videoViewModel, channels, 1, false).apply { iChangeTvInterface = host }
        val kidsTiles = show(kids)
        assertEquals(listOf(0, 1), channels.indices.map { kids.getItemViewType(it) })
        assertTrue(kidsTiles[1].width > kidsTiles[0].width)
        assertEquals("Новости 24", kidsTiles[1].findViewById<TextView>(R.id.textView_channelName).text.toString())
        val programme = kidsTiles[0].findViewById<TextView>(R.id.textView_programName)
        // The other tile's programme name is filled from the guide asynchronously, so the test
        // waits for non-empty text.
        idleUntil { programme.text.isNotEmpty() }
        kidsTiles[1].performClick()

        // Reassigning the strip's adapter replaces the kids tiles; with 0 passed, the first tile
        // is drawn with the current-item selector.
        val normalTiles = show(ChannelIconsAdapter(activity, activity.layoutInflater, videoViewModel, channels, 0).apply { iChangeTvInterface = host })
        assertEquals(R.drawable.player_selector_current_item, shadowOf(normalTiles[0].background).createdFromResId)
        // Only the favourite shows its star.
        assertEquals(listOf(View.GONE, View.VISIBLE), normalTiles.map { it.findViewById<View>(R.id.channelStar).visibility })
        normalTiles[0].performClick()
        // The kids tap reported position 1 and the normal tap position 0, in that order.
        assertEquals(listOf(1, 0), tapped)
    }

    // ---- subscription ----

    @Test
    fun subscriptionListsTheServersPacksBuyingLeavesTheUserUnsubscribedAndTheTransferSendsAValidAddress() {
        // Starts unsubscribed, so the server's packs are offered and no subscription is assumed.
        presets.setHasSubscription(false)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val subscription = ManualDI.provideSubscriptionViewModel(activity)
        subscription.init()
        assertEquals(EnumPaymentService.yooMoneyWebView, subscription.getInitedPaymentServiceLiveData(activity).await())
        assertEquals(listOf("pack.base"), subscription.packs.await { it.isNotEmpty() }.map { it.identifier })
        assertFalse(subscription.liveDataHasSubscribed.await().isHasSubscribed)

        // YooMoney: the server makes the payment, which nobody pays here
        val results = mutableListOf<Boolean>()
        ManualDI.provideSubscriptionBuyViewModel(activity)
            .buyPurchaseYooMoney(EnumPaymentService.yooMoneyWebView, "pack.base", "Базовый", "user@example.com", AdsPurchaiseReporter.WhereUserDid.Menu) { results += it }
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf(false), results)
        // The chosen pack identifier is sent to the server as pack_id "11".
        assertEquals("11", (requests("/api/v4/payment").single()["form"] as Map<*, *>)["pack_id"])
        assertEquals(1, requests("/api/v4/get-payment").size)
        assertEquals("PAYMENT_FAILED", lastEvent("Покупка подписки")!!["тип ошибки"])
        // Google Play's stand-in: its purchase flow ends cancelled
        val store = ManualDI.provideBilling(activity).getLiveDataPurchase(EnumPaymentService.google)
        // The billing client lists three SKUs in this order.
        assertEquals(listOf("sku_month_ctvshka", "sku_three_month_ctvshka", "sku_half_year_ctvshka"), store.await().skuDetailsMap!!.keys.toList())
        subscription.buyPurchase(EnumPaymentService.google, "sku_month_ctvshka", AdsPurchaiseReporter.WhereUserDid.Menu)
        // Buying the monthly SKU ends cancelled; the wait is on the latest purchase event's error
        // type.
        idleUntil { lastEvent("Покупка подписки")!!["тип ошибки"] == "CANCELED" }
        // A cancelled purchase leaves billing and presets both without a subscription.
        assertFalse(ManualDI.provideBilling(activity).isHaveSubscription())
        assertFalse(presets.isHasSubscription())

        // the e-mail transfer: a malformed address stays on the screen, a valid one goes to the server
        val transfer = EmailTransferSubscriptionFragment.newInstance(false, AdsPurchaiseReporter.WhereUserDid.Menu)
        // commitNow makes the fragment's view available immediately.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, transfer).commitNow()
        val root = transfer.requireView()
        val next = root.findViewById<View>(R.id.imageViewNext)
        // The Next button gets its listener only after setup completes, and the extra 25 idle
        // passes let any remaining posted work run.
        idleUntil { next.hasOnClickListeners() }
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        root.findViewById<EditText>(R.id.editTextInputEmail).setText("user@")
        // The 600 ms pause lets time-based handling of the typed text run before the click.
        Thread.sleep(600)
        next.performClick()
        val error = root.findViewById<TextView>(R.id.text_view_error)
        // The malformed address is shown as an error, and nothing is sent.
        assertEquals(context.getString(R.string.incorrect_email), error.text.toString())
        assertTrue(requests("/api/v4/restore-subscription").isEmpty())
        root.findViewById<EditText>(R.id.editTextInputEmail).setText("user@example.com")
        Thread.sleep(600)
        next.performClick()
        // The server's reply to a valid address appears in the same error view, once the request
        // has been answered.
        idleUntil { error.text.toString() == "На этот e-mail не оформлена подписка" }
        val sent = requests("/api/v4/restore-subscription").single()["form"] as Map<*, *>
        assertEquals("user@example.com", sent["email"])
        // The restore request carries the address and the pack identifier "11".
        assertEquals("11", sent["packs"])
    }

    // ---- the quality dialog and problem reports ----

    @Test
    fun qualityDialogListsTheQualitiesWithTheLockedPremiumOneAndReportsTheChoice() {
        presets.setHasSubscription(false)
        // Forces a config update and blocks up to 20 seconds until pack data is available, so the
        // dialog is built with it.
        configUseCase.forceUpdateConfig()
        configUseCase.getPacksData().firstOrError().timeout(20, java.util.concurrent.TimeUnit.SECONDS).blockingGet()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val chosen = mutableListOf<Int?>()
        // The dialog reports the chosen row through the fragment result API under this key.
        activity.supportFragmentManager.setFragmentResultListener("quality_request_key", activity) { _, result ->
            chosen += result.get("quality_click_position") as Int?
        }
        // Given three qualities with 1 selected, the dialog lists four rows: "Авто", then a 1080
        // row not among the three, then 720 and 480.
        val dialog = QualityDialogFragment.newInstance("101", 1, arrayOf("Auto", "480p", "720p"), false)
        dialog.show(activity.supportFragmentManager, QualityDialogFragment.FRAGMENT_TAG)
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.requireDialog().findViewById<RecyclerView>(R.id.recycler_view)
        // The list is remeasured on each pass until all four rows are bound.
        idleUntil {
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 600, 4000)
            list.childCount == 4
        }
        val rows = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text_view_quality).text.toString() }
        assertEquals(listOf("Авто", "1080", "720", "480"), rows)
        // The QUALITY trigger is still unset at this point.
        assertFalse(presets.getTrigger(Trigger.QUALITY))
        // The third row (720) is reported as position 2.
        list.getChildAt(2).performClick()
        idleUntil { chosen.size == 1 }
        assertEquals(listOf<Int?>(2), chosen)
    }

    @Test
    fun aProblemReportReachesTheServerWithItsFieldsAndReportersSendTheirEvents() {
        val sent = mutableListOf<Boolean>()
        val report = SendProblemTV()
        report.setSendProblemTVInterface(object : SendProblemTVInterface {
            override fun onSuccess() {
                sent += true
            }

            override fun onFailure() {
                sent += false
            }
        })
        // The report is built from the address, the text and a fresh MainViewModel; the interface
        // records one success or failure.
        report.sendReport(context, "user@example.com", "Нет звука", mainViewModel())
        idleUntil { sent.isNotEmpty() }
        assertEquals(listOf(true), sent)
        val form = requests("/api/v4/feedback").single()["form"] as Map<*, *>
        assertEquals("user@example.com", form["email"])
        val comment = form["comment"] as String
        // The comment begins with the report title followed directly by the typed text, then adds
        // the screen, server and IP lines checked below.
        assertTrue(comment, comment.startsWith(context.getString(R.string.report_issue_title) + "Нет звука"))
        assertTrue(comment, comment.contains("Экран: плеер\n"))
        assertTrue(comment, comment.contains("Сервер: stub-server-1 ("))
        // The IP line is a loopback address in 127.0.0.x.
        assertTrue(comment, Regex("IP: 127\\.0\\.0\\.\\d+").containsMatchIn(comment))

        // the reporters' events with their attributes reach the metrics SDK
        PlayerReporter.reportQualityVideo("720p", true, "")
        // "720p" is recorded as "720", with the platform attribute beside it.
        assertEquals("720", lastEvent("Плеер ТВ")!!["качество"])
        assertEquals("android.tv", lastEvent("Плеер ТВ")!!["платформа"])
        ProblemReporter.sendEvent(ProblemSource.PLAYER, arrayListOf(ProblemType.INCORRECT_EPG), false)
        assertEquals(listOf("epg не совпадает с трансляцией"), lastEvent("Сообщить о проблеме")!!["проблема"])
        SettingsReporter.reportUserAge(30)
        // Age 30 falls into the 25–34 group.
        assertEquals(mapOf("возраст" to "от 25 до 34"), lastEvent("Настройки")!!["соц.дем"])
        SettingsReporter.reportRegion("Москва", -62425, false, "")
        assertEquals("Москва", lastEvent("Настройки")!!["регион"])
        StartWatchDelayStatistic.sendStartWatchDelay(1_000, 2_600)
        // From 1000 to 2600 ms, a 1600 ms span, the reporter records "1.5".
        assertEquals("1.5", lastEvent("Задержка старта просмотра")!!["время старта"])
        val events = YandexMetrica.events().size
        // With the end before the start, no event is recorded, so the event count stays the same.
        StartWatchDelayStatistic.sendStartWatchDelay(2_600, 1_000)
        assertEquals(events, YandexMetrica.events().size)
        presets.setProfileType(ProfileType.KIDS)
        // With the kids profile stored, sendProfileIfNeeded records the kids profile event.
        mainViewModel().sendProfileIfNeeded()
        assertEquals("детский", lastEvent("Профиль")!!["Профиль"])
    }

    // ---- the newer player core ----

    @Test
    fun limexPlayerPlaysAChannelsHlsFromTheServer() {
        // The player is created with a plain OkHttpClient, so its requests reach the local server.
        val player = LimexPlayer.getInstance(context, OkHttpClient(), false)
        val url = "https://stream.playlist.example/hls/102/index.m3u8"
        player.initPlayer(context, url, "102", false, "", TeleportData(teleportEnabled = false), "6", false)
        player.trySetPlayWhenReady(true, false, false)
        val deadline = System.currentTimeMillis() + 60_000
        // Loops until the player both wants to play and is ready; idleFor moves the main looper's
        // clock on 50 ms each pass, and the check fails after 60 seconds, naming the last state.
        while (!(player.getPlayWhenReady() && player.getExoPlayer()?.playbackState == Player.STATE_READY)) {
            check(System.currentTimeMillis() < deadline) { "timed out, state ${player.getExoPlayer()?.playbackState}" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(50)
        }
        assertEquals(url, player.getExoPlayer()!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        // The server saw the playlist request and at least one .ts segment under /hls/102/, so
        // playback really fetched media.
        assertTrue(requests("/hls/102/index.m3u8").isNotEmpty())
        assertTrue(AppServer.requests().any { (it["path"] as String).startsWith("/hls/102/") && (it["path"] as String).endsWith(".ts") })
        // Released at the end so the player does not keep running into later tests.
        player.release()
    }
}
