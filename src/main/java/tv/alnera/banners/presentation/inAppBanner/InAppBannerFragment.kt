/*
 * Shows a single in-app banner, image or video, chosen from the view model's state, and closes
 * itself when that state is Empty or when the view model emits Back or Close. Each close path
 * first stores a CloseReason, then pops the back stack, so onDestroy can report the reason,
 * seconds watched, banner id, video flag and landscape flag under resultKey. The optional
 * BannerDialogCallback receives onShow when the view is created and onClose on destroy. Video
 * banners lock the activity orientation from onViewCreated until onDestroyView. The back handler
 * is registered in onResume and ignores Back while the banner's nonSkippable is non-zero.
 */
package tv.alnera.banners.presentation.inAppBanner

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import kotlin.time.Duration.Companion.milliseconds
import tv.alnera.banners.presentation.base.BannerDialogCallback
import tv.alnera.banners.presentation.base.collectEventWhenStarted
import tv.alnera.banners.presentation.imageBanner.ImageBannerScreen
import tv.alnera.banners.presentation.utils.CloseReason
import tv.alnera.banners.presentation.videoBanner.VIDEO_LOAD_TIMEOUT_IN_APP_MS
import tv.alnera.banners.presentation.videoBanner.VideoBannerScreen

@AndroidEntryPoint
internal class InAppBannerFragment : BaseComposeFragment() {

    private val viewModel: InAppBannerViewModel by viewModels()

    /**
     * Falls back to RESULT_KEY when the fragment has no arguments or the argument is absent, so
     * every result and focus message goes out under one key.
     */
    private val resultKey: String
        get() = arguments?.getString(RESULT_KEY_ARG) ?: RESULT_KEY

    private var bannerCallback: BannerDialogCallback? = null

    /**
     * Stays EndWatch unless a banner's onClose or an accepted back press overwrites it before the
     * fragment is destroyed.
     */
    private var closeReason: CloseReason = CloseReason.EndWatch
    private var watchedTime: Long = 0L
    /**
     * Epoch time in whole seconds, reset on each non-Empty state, so watched time counts from the
     * latest banner state only.
     */
    private var startWatchingTime: Long = 0L

    /**
     * True only between onViewCreated and onDestroyView.
     */
    private var isFragmentVisible = false

    /**
     * Non-null only while a lock is active; restoreOrientation uses null to know there is nothing
     * to undo.
     */
    private var orientationBeforeLock: Int? = null

    @Composable
    override fun Content() {
        val isTvMode = arguments?.getBoolean(IS_TV_MODE) ?: false
        val orientation = arguments?.getInt(ORIENTATION) ?: DEFAULT_ORIENTATION
        val state by viewModel.state.collectAsState()

        // Keyed on state, so this runs again on each state change.
        LaunchedEffect(state) {
            if (state == InAppBannerState.Empty) {
                popBackStack()
            } else {
                startWatchingTime = System.currentTimeMillis().milliseconds.inWholeSeconds
            }
        }

        when (val s = state) {
            is InAppBannerState.Image -> {
                val banner = s.banner
                // Keyed on banner, so the auto-close request restarts only when a different banner
                // arrives, not on every recomposition.
                LaunchedEffect(banner) {
                    viewModel.startAutoCloseIfNeeded(
                        showTime = banner.showTime,
                        nonSkippable = banner.nonSkippable
                    )
                }
                // In onClose the reason is stored before popBackStack so onDestroy reports it;
                // only Click also reports the button to the view model.
                ImageBannerScreen(
                    banner = banner,
                    isTv = isTvMode,
                    firstFocusSteal = ::sendFocusResult,
                    onClose = { reason ->
                        closeReason = reason
                        if (reason == CloseReason.Click) {
                            viewModel.onButtonClicked(
                                type = banner.type,
                                packId = banner.packId,
                                url = banner.url,
                                channelId = banner.channelId
                            )
                        }
                        popBackStack()
                    },
                    screenOrientation = orientation,
                )
            }

            is InAppBannerState.Video -> VideoBannerScreen(
                banner = s.banner,
                isVisible = isTvMode,
                firstFocusSteal = ::sendFocusResult,
                onClose = { reason ->
                    closeReason = reason
                    if (reason == CloseReason.Click) {
                        viewModel.onButtonClicked(
                            type = s.banner.type,
                            packId = s.banner.packId,
                            url = s.banner.url,
                            channelId = s.banner.channelId,
                        )
                    }
                    popBackStack()
                },
                loadTimeoutMs = VIDEO_LOAD_TIMEOUT_IN_APP_MS,
            )

            InAppBannerState.Empty -> Unit
        }
    }

    /**
     * Tells the listener on resultKey that the banner took focus for the first time; it is sent
     * before, and separately from, the close result.
     */
    private fun sendFocusResult() {
        setFragmentResult(resultKey, bundleOf(ANSWER_KEY to ANSWER_KEY_FOCUSED))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isFragmentVisible = true
        bannerCallback?.onShow()

        // Checked once per view creation, so a state that turns into Video later does not lock the
        // orientation.
        if (viewModel.state.value is InAppBannerState.Video) {
            lockOrientation()
        }

        // Both effects end the same way; closeReason is not changed here and keeps its last value.
        collectEventWhenStarted(viewModel.sideEffects) { effect ->
            when (effect) {
                InAppBannerSideEffect.Back, InAppBannerSideEffect.Close -> popBackStack()
            }
        }
    }

    private fun lockOrientation() {
        val activity = activity ?: return
        // Saved before the change so restoreOrientation can put back whatever the activity
        // requested.
        orientationBeforeLock = activity.requestedOrientation

        // TV mode forces landscape; otherwise LOCKED keeps the orientation the screen has now.
        activity.requestedOrientation = if (arguments?.getBoolean(IS_TV_MODE) == true) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }

    private fun restoreOrientation() {
        // Cleared before restoring, so a second call does nothing.
        orientationBeforeLock?.let { orientation ->
            orientationBeforeLock = null
            activity?.requestedOrientation = orientation
        }
    }

    override fun onDestroyView() {
        // Runs while the activity is still reachable, before the view is torn down.
        restoreOrientation()
        isFragmentVisible = false
        super.onDestroyView()
    }

    /**
     * Callers can ask whether the banner view currently exists.
     */
    fun isBannerVisible(): Boolean =
        isFragmentVisible

    fun setBannerDialogCallback(callback: BannerDialogCallback?) {
        this.bannerCallback = callback
    }

    override fun onResume() {
        super.onResume()
        // The value is read once per resume and captured by the handler, so a state change after
        // resume does not affect Back until the next resume.
        val skip = when (val s = viewModel.state.value) {
            is InAppBannerState.Image -> s.banner.nonSkippable
            is InAppBannerState.Video -> s.banner.nonSkippable
            InAppBannerState.Empty -> 0
        }
        onBackPress {
            // Back is ignored while the banner is non-skippable.
            if (skip == 0) {
                closeReason = CloseReason.Exit
                popBackStack()
            }
        }
    }

    override fun onDestroy() {
        // The callback is told first; the fragment result follows with the same reason.
        bannerCallback?.onClose(closeReason.value)
        // For example, a start of 1000 s and a destroy at 1012 s give watchedTime 12.
        watchedTime =
            System.currentTimeMillis().milliseconds.inWholeSeconds - startWatchingTime

        val bannerId =
            when (val s = viewModel.state.value) {
                is InAppBannerState.Image -> s.banner.id
                is InAppBannerState.Video -> s.banner.id
                InAppBannerState.Empty -> ""
            }

        val isVideo = viewModel.state.value is InAppBannerState.Video
        // Reflects the configuration at destroy time, not the orientation the banner was shown in.
        val isHorizontal = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        setFragmentResult(
            resultKey,
            bundleOf(
                CLOSE_REASON_KEY to closeReason.value,
                WATCHED_TIME_KEY to watchedTime,
                BANNER_ID_KEY to bannerId,
                IS_VIDEO_KEY to isVideo,
                IS_HORIZONTAL_KEY to isHorizontal
            ),
        )

        super.onDestroy()
    }

    companion object {
        const val TAG = "IN_APP_BANNER_FRAGMENT"
        private const val IS_TV_MODE = "IS_TV_MODE"
        private const val ORIENTATION = "ORIENTATION"
        private const val DEFAULT_ORIENTATION = -1
        private const val RESULT_KEY_ARG = "RESULT_KEY_ARG"
        const val BANNER_SOURCE_ARG = "BANNER_SOURCE_ARG"
        const val RESULT_KEY = "resultKey:InfoBanner"
        const val ANSWER_KEY = "answerKey:InfoBanner"
        const val ANSWER_KEY_FOCUSED = "answerKey:Focused"
        const val CLOSE_REASON_KEY = "closeReasonKey:InfoBanner"
        const val WATCHED_TIME_KEY = "watchedTimeKey:InfoBanner"
        const val BANNER_ID_KEY = "bannerIdKey:InfoBanner"
        const val IS_VIDEO_KEY = "isVideoKey:InfoBanner"
        const val IS_HORIZONTAL_KEY = "isHorizontalKey:InfoBanner"

        /**
         * JvmOverloads gives Java callers overloads for the default parameters; a null orientation
         * becomes DEFAULT_ORIENTATION before the arguments are built.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            isTvMode: Boolean,
            orientation: Int? = DEFAULT_ORIENTATION,
            resultKey: String = RESULT_KEY,
            bannerSource: BannerSource = BannerSource.SessionStore,
        ): InAppBannerFragment = InAppBannerFragment().apply {
            arguments = buildArguments(
                isTvMode = isTvMode,
                orientation = orientation ?: DEFAULT_ORIENTATION,
                resultKey = resultKey,
                bannerSource = bannerSource,
            )
        }

        /**
         * bundleOf accepts bannerSource only if BannerSource is a type a Bundle can hold, such as
         * Serializable or Parcelable; otherwise it throws.
         */
        fun buildArguments(
            isTvMode: Boolean,
            orientation: Int = DEFAULT_ORIENTATION,
            resultKey: String = RESULT_KEY,
            bannerSource: BannerSource = BannerSource.SessionStore,
        ): Bundle = bundleOf(
            IS_TV_MODE to isTvMode,
            ORIENTATION to orientation,
            RESULT_KEY_ARG to resultKey,
            BANNER_SOURCE_ARG to bannerSource,
        )
    }
}
