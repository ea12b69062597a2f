/*
 * Shows the info banner full screen and reports back to its caller how it ended. On creation it
 * fixes the screen orientation from the launch extras, hides the system bars and collects
 * view-model side effects while started. It then sets Compose content themed by an injected
 * theme-mode flow and injected colors. The internal finish helpers end the activity: each one sets
 * RESULT_OK with a result-type extra and calls finish(). Callers build the launch intent with
 * newIntent and read the result extras declared in the companion.
 */
package tv.alnera.banners.presentation.infoBannerActivity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject
import javax.inject.Named

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import tv.alnera.banners.presentation.theme.BannerColors
import tv.alnera.banners.presentation.theme.BannerTheme
import tv.alnera.banners.presentation.theme.BannerThemeMode
import tv.alnera.banners.presentation.utils.CloseReason

@AndroidEntryPoint
class InfoBannerActivity : Hilt_InfoBannerActivity() {

    /**
     * Collected in setContent, with System as the value until the flow first emits.
     */
    @Inject @Named("BannerThemeMode") lateinit var themeMode: Flow<BannerThemeMode>
    @Inject lateinit var bannerColors: BannerColors

    /**
     * The same instance survives configuration changes, and collectSideEffects receives this
     * activity.
     */
    internal val viewModel: InfoBannerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra means non-TV mode.
        val isTvMode = intent.getBooleanExtra(EXTRA_IS_TV_MODE, DEFAULT_IS_TV_MODE)

        // 1) Принудительная ориентация: для TV — горизонталь.
        //    Launcher прислал ориентацию с фиксированной осью — сохраняем её.
        //    На TV всегда горизонталь независимо от Launcher
        applyLauncherOrientation(isTvMode)

        // 2) Прячем системные бары (status + navigation)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        hideSystemBars()

        // 3) Подписка на side effects от ViewModel
        observeSideEffects()

        // 4) Compose content
        setContent {
            val currentThemeMode by themeMode.collectAsState(initial = BannerThemeMode.System)

            BannerTheme(
                bannerColors = bannerColors,
                themeMode = currentThemeMode
            ) {
                InfoBannerContent(
                    activity = this,
                    isTvMode = isTvMode,
                    themeMode = currentThemeMode
                )
            }
        }

        // 5) Allow content in display cutout areas (вырезы, чёлки, закруглённые углы).
        allowContentIntoDisplayCutout()
    }

    private fun hideSystemBars() {
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Hidden bars reappear briefly on an edge swipe and then hide again, instead of
            // staying visible.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Позволяет контенту Compose рисоваться внутри display cutout (чёлки, вырезы),
     * используя `LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS`.
     */
    private fun allowContentIntoDisplayCutout() {
        // The cutout mode is set only on API 30 (R) and above, so older devices keep the window's
        // default cutout behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The attributes are changed in place and then reassigned to the window, which is what
            // applies the change.
            window.attributes = window.attributes.also {
                it.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            }
        }
    }

    private fun applyLauncherOrientation(isTvMode: Boolean) {
        // The default, UNSPECIFIED, is not in the fixed-axis set, so an absent extra ends in
        // LOCKED on non-TV devices.
        val launcherOrientation = intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)

        // For example, TV mode always gives LANDSCAPE, a phone launched with SENSOR_PORTRAIT keeps
        // it, and a phone launched with SENSOR gets LOCKED, which holds the orientation the screen
        // currently has.
        val orientation = when {
            isTvMode -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            launcherOrientation in FIXED_AXIS_ORIENTATIONS -> launcherOrientation
            else -> ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }

        requestedOrientation = orientation
    }

    private fun observeSideEffects() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED and restarts each time
            // it returns there, so side effects are not handled while it is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.collectSideEffects(this@InfoBannerActivity)
            }
        }
    }


    // ─── Helpers ──────────────────────────────────────────────────────────────────────────────────────

    internal fun finishWithEmpty() {
        // An empty outcome still returns RESULT_OK, so callers tell outcomes apart by
        // EXTRA_RESULT_TYPE, not by the result code.
        val data = Intent().putExtra(EXTRA_RESULT_TYPE, RESULT_TYPE_EMPTY)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Завершение активити после видео-баннера. Мы собрали инфу:
     * успех показа, длительность, ориентация.
     */
    internal fun finishShownVideoBanner(
        bannerId: String,
        closeReason: CloseReason,
        startedAtSec: Long
    ) {
        // startedAtSec is compared with epoch seconds. For example, a start of 1000 and a current
        // time of 1012900 ms gives 1012 - 1000 = 12, because the milliseconds are truncated.
        val watchedSec = (System.currentTimeMillis() / 1000) - startedAtSec
        // The horizontal flag reflects the configuration at finish time, not at the start of the
        // video.
        val data = Intent()
            .putExtra(EXTRA_RESULT_TYPE, RESULT_TYPE_VIDEO)
            .putExtra(EXTRA_VIDEO_BANNER_ID, bannerId)
            .putExtra(EXTRA_VIDEO_CLOSE_REASON, closeReason.value)
            .putExtra(EXTRA_VIDEO_WATCHED_TIME, watchedSec)
            .putExtra(
                EXTRA_VIDEO_HORIZONTAL,
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            )
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * The error result carries only the banner id and the loading flag, with no close reason or
     * watched time.
     */
    internal fun finishVideoError(bannerId: String, isLoadingError: Boolean) {
        val data = Intent()
            .putExtra(EXTRA_RESULT_TYPE, RESULT_TYPE_VIDEO_ERROR)
            .putExtra(EXTRA_VIDEO_BANNER_ID, bannerId)
            .putExtra(EXTRA_VIDEO_ERROR_IS_LOADING, isLoadingError)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {
        /**
         * Used when the TV-mode extra is absent from the intent.
         */
        const val DEFAULT_IS_TV_MODE: Boolean = false
        /**
         * Default for the allowStartVideoBanner parameter of newIntent.
         */
        const val DEFAULT_ALLOW_START_VIDEO_BANNER: Boolean = true
        /**
         * Orientations fixed to one axis. On non-TV devices, a launcher value from this set is
         * applied as it is.
         */
        private val FIXED_AXIS_ORIENTATIONS = setOf(
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE,
        )

        /** Intent extra (Boolean): TV — true (горизонталь), мобилки — false. */
        const val EXTRA_IS_TV_MODE            = "info_banner:is_tv_mode"
        /** Intent extra (Int): ориентация от Launcher — [ActivityInfo.SCREEN_ORIENTATION_*]. */
        const val EXTRA_ORIENTATION           = "info_banner:orientation"
        /** Intent extra (Boolean): разрешить запустить видео-баннер. */
        const val EXTRA_ALLOW_START_VIDEO_BANNER = "info_banner:allow_video_banner"

        /** Result extra: тип результата — "empty" | "video" | "video_error". */
        const val EXTRA_RESULT_TYPE                = "info_banner:result_type"
        /** Result extra (String): id успешно показанного видео-баннера. */
        const val EXTRA_VIDEO_BANNER_ID            = "info_banner:video_banner_id"
        /** Result extra (Int): CloseReason видео-баннера — [CloseReason.value]. */
        const val EXTRA_VIDEO_CLOSE_REASON         = "info_banner:video_close_reason"
        /** Result extra (Long): сколько секунд видео было реально просмотрено. */
        const val EXTRA_VIDEO_WATCHED_TIME         = "info_banner:video_watched_time"
        /** Result extra (Boolean): активити была в landscape в момент завершения видео. */
        const val EXTRA_VIDEO_HORIZONTAL           = "info_banner:video_horizontal"
        /** Result extra (Boolean): true — ошибка загрузки видео. */
        const val EXTRA_VIDEO_ERROR_IS_LOADING     = "info_banner:video_error_is_loading"

        /** Возможные значения [EXTRA_RESULT_TYPE]. */
        const val RESULT_TYPE_EMPTY      = "empty"
        const val RESULT_TYPE_VIDEO      = "video"
        const val RESULT_TYPE_VIDEO_ERROR = "video_error"

        @JvmStatic
        fun newIntent(
            context: Context,
            isTvMode: Boolean,
            orientation: Int,
            allowStartVideoBanner: Boolean? = DEFAULT_ALLOW_START_VIDEO_BANNER,
        ): Intent = Intent(context, InfoBannerActivity::class.java)
            .putExtra(EXTRA_IS_TV_MODE, isTvMode)
            .putExtra(EXTRA_ORIENTATION, orientation)
            .putExtra(EXTRA_ALLOW_START_VIDEO_BANNER, allowStartVideoBanner ?: true)
    }
}
