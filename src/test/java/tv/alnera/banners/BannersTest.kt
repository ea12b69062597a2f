/*
 * Runs InAppBannerFragment and InfoBannerViewModel under Robolectric with a Compose test rule.
 * showInAppBanner puts one banner into a fresh InfoBannerStore and adds the fragment to a plain
 * FragmentActivity. When the fragment attaches, a lifecycle callback sets its theme and colours
 * and creates its view model in the fragment's ViewModelStore from that store. Results the
 * fragment posts under RESULT_KEY collect in results, and button actions are read from the global
 * BannersResultFlow. The start-banner test builds InfoBannerViewModel directly and reads its side
 * effects.
 */
package tv.alnera.banners

import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import alnera.ru.ctv.AppTestRunner
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.alnera.banners.domain.AdsInternalStore
import tv.alnera.banners.domain.InfoBannerStore
import tv.alnera.banners.domain.model.BannerType
import tv.alnera.banners.domain.model.InfoBannerResult
import tv.alnera.banners.domain.model.InfoImageBanner
import tv.alnera.banners.domain.model.InfoVideoBanner
import tv.alnera.banners.presentation.BannersResult
import tv.alnera.banners.presentation.BannersResultFlow
import tv.alnera.banners.presentation.inAppBanner.InAppBannerFragment
import tv.alnera.banners.presentation.theme.BannerColors
import tv.alnera.banners.presentation.theme.BannerThemeMode
import tv.alnera.banners.presentation.ui.PreviewDarkColors
import tv.alnera.banners.presentation.ui.PreviewLightColors
import tv.alnera.banners.presentation.inAppBanner.InAppBannerViewModel
import tv.alnera.banners.presentation.infoBannerActivity.InfoBannerActivity
import tv.alnera.banners.presentation.infoBannerActivity.InfoBannerSideEffect
import tv.alnera.banners.presentation.infoBannerActivity.InfoBannerViewModel
import tv.alnera.banners.presentation.utils.CloseReason

/**
 * The in-app banner fragment shows the session's banner; its button sends the
 * banner's action and its close reaches the fragment result. The fragment's view model is built as
 * its @Inject constructor builds it, with the fragment's arguments as saved state (the host's Hilt
 * factory does this; the host is not in the tree).
 */
@RunWith(AppTestRunner::class)
class BannersTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Collects every bundle posted under RESULT_KEY. closeResult() picks the last one carrying a
     * close reason.
     */
    private val results = mutableListOf<Bundle>()

    private val colors = object : BannerColors {
        override val light = PreviewLightColors()
        override val dark = PreviewDarkColors()
    }

    private fun showInAppBanner(banner: InfoBannerResult): FragmentActivity {
        // Each call builds its own store, so banners never carry over between tests.
        val store = InfoBannerStore().apply { put(banner) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager
        // The listener is tied to the activity's lifecycle and receives results only while the
        // activity is at least started.
        fragments.setFragmentResultListener(InAppBannerFragment.RESULT_KEY, activity) { _, bundle -> results += bundle }
        fragments.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                (f as InAppBannerFragment).themeMode = flowOf(BannerThemeMode.Dark)
                f.bannerColors = colors
                val args = f.requireArguments()
                val factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T = InAppBannerViewModel(
                        store, AdsInternalStore(), SavedStateHandle(args.keySet().associateWith { args.get(it) })
                    ) as T
                }
                // The view model is created at attach and stored under its class key, before the
                // fragment's view is made.
                ViewModelProvider(f.viewModelStore, factory)[InAppBannerViewModel::class.java]
            }
        }, false)
        fragments.beginTransaction()
            .add(android.R.id.content, InAppBannerFragment.newInstance(isTvMode = true), InAppBannerFragment.TAG)
            .addToBackStack(null)
            .commit()
        // Idling runs the commit, so the fragment and its Compose content exist when the method
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * last throws if no close has been reported, which fails the test.
     */
    private fun closeResult(): Bundle = results.last { it.containsKey(InAppBannerFragment.CLOSE_REASON_KEY) }

    @Test
    fun buttonSendsTheActionAndTheCloseIsReported() {
        val activity = showInAppBanner(
            InfoBannerResult.Image(
                InfoImageBanner(id = "b7", title = "Без рекламы", buttonText = "Подписаться", type = BannerType.SUBSCRIPTION,
                    packId = 12, showTime = 0, enableClickOnTheArea = true)
            )
        )
        // A substring match is used because the title is looked up within a text node that may
        // hold more than the title.
        compose.onNodeWithText("Без рекламы", substring = true).assertExists()
        compose.onNodeWithText("Подписаться").performClick()
        // Lets the click's result and the fragment's removal run on the main looper before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()

        // Waits up to 5 s for the first emitted result. packId 12 arrives as the string "12" in
        // ShowSubscription.
        assertEquals(BannersResult.ShowSubscription("12"), runBlocking { withTimeout(5_000) { BannersResultFlow.results.first() } })
        assertNull(activity.supportFragmentManager.findFragmentByTag(InAppBannerFragment.TAG))
        val result = closeResult()
        assertEquals(CloseReason.Click.value, result.getInt(InAppBannerFragment.CLOSE_REASON_KEY))
        assertEquals("b7", result.getString(InAppBannerFragment.BANNER_ID_KEY))
        // An image banner reports IS_VIDEO_KEY false.
        assertFalse(result.getBoolean(InAppBannerFragment.IS_VIDEO_KEY))
    }

    @Test
    fun bannerClosesItselfWhenItsShowTimeEnds() {
        val activity = showInAppBanner(
            InfoBannerResult.Image(InfoImageBanner(id = "b8", title = "Новый канал", showTime = 2, enableClickOnTheArea = false))
        )
        // showTime 2: after 1 s the banner is still shown; after 2 s more (3 s in all) it has
        // closed itself with EndWatch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.onNodeWithText("Новый канал", substring = true).assertExists()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(activity.supportFragmentManager.findFragmentByTag(InAppBannerFragment.TAG))
        assertEquals(CloseReason.EndWatch.value, closeResult().getInt(InAppBannerFragment.CLOSE_REASON_KEY))
    }

    @Test
    fun startBannerReportsVideoCloseAndErrorsAndSkipsVideoWhenNotAllowed() {
        val video = InfoVideoBanner(id = "v1", videoHorizontal = "https://cdn.example/v.m3u8", enableClickOnTheArea = false)
        fun startModel(allowVideo: Boolean) = InfoBannerViewModel(
            InfoBannerStore().apply { put(InfoBannerResult.Video(video)) },
            SavedStateHandle(mapOf(InfoBannerActivity.EXTRA_ALLOW_START_VIDEO_BANNER to allowVideo)),
        )
        // Reads one side effect, failing after 5 s if none comes.
        fun InfoBannerViewModel.next() = runBlocking { withTimeout(5_000) { sideEffects.first() } }

        // With the start video not allowed, the model finishes empty without any close call.
        assertEquals(InfoBannerSideEffect.FinishEmpty, startModel(allowVideo = false).next())

        val shown = startModel(allowVideo = true)
        // A loading error closes with FinishVideoError carrying the banner id and isLoadingError =
        // true.
        shown.onClose(CloseReason.LoadingError)
        assertEquals(InfoBannerSideEffect.FinishVideoError("v1", isLoadingError = true), shown.next())

        val watched = startModel(allowVideo = true)
        // An ordinary exit gives FinishVideo with the same id and the close reason passed in.
        watched.onClose(CloseReason.Exit)
        val finish = watched.next() as InfoBannerSideEffect.FinishVideo
        assertEquals("v1", finish.bannerId)
        assertEquals(CloseReason.Exit, finish.closeReason)
    }
}
