/*
 * Plays a banner video and lays a text, button and close overlay over it once the first frame has
 * arrived. The video source is chosen by form factor and orientation. The videoReady flag controls
 * a lot: it keeps the player invisible, holds back the background and overlay, and gates the
 * progress timers and the EndWatch timer until the player's onReady fires (or at once when there
 * is no URL). Every exit goes through onClose with a CloseReason. Load and playback errors share
 * one guard so they close the banner at most once for each video URL.
 */
package tv.alnera.banners.presentation.videoBanner

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalConfiguration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import tv.alnera.banners.domain.model.InfoVideoBanner
import tv.alnera.banners.presentation.theme.BannerColors
import tv.alnera.banners.presentation.theme.BannerTheme
import tv.alnera.banners.presentation.theme.BannerThemeMode
import tv.alnera.banners.presentation.ui.BackButtonBlock
import tv.alnera.banners.presentation.ui.CircleDeterminateIndicator
import tv.alnera.banners.presentation.ui.FormFactor
import tv.alnera.banners.presentation.ui.PreviewDarkColors
import tv.alnera.banners.presentation.ui.PreviewLightColors
import tv.alnera.banners.presentation.ui.TextAndButtonBlockHorizontal
import tv.alnera.banners.presentation.ui.TextAndButtonBlockTV
import tv.alnera.banners.presentation.ui.TextAndButtonBlockVertical
import tv.alnera.banners.presentation.ui.bannerBrush
import tv.alnera.banners.presentation.ui.rememberBannerFormFactor
import tv.alnera.banners.presentation.ui.rememberBannerProgress
import tv.alnera.banners.presentation.utils.CloseReason

/**
 * Максимальное время ожидания первого кадра видео в полноценном приложении.
 */
const val VIDEO_LOAD_TIMEOUT_IN_APP_MS = 10_000L

/**
 * Максимальное время ожидания первого кадра видео на стартовом экране.
 * Если за это время кадр не пришёл — баннер закрывается с ошибкой загрузки.
 */
const val VIDEO_LOAD_TIMEOUT_START_APP_MS = 3_000L

/**
 * Видеобаннер с тремя режимами работы:
 * 1. Мобильное портретное — задняя кнопка, вертикальный блок текста и кнопок
 * 2. Мобильное горизонтальное — горизонтальный блок текста и кнопок
 * 3. TV — без задней кнопки, с индикатором showTime
 *
 * Состояние [videoReady] гарантирует, что UI появляется строго после первого кадра видео.
 * Залипание исключено тройной страховкой: onReady / onError / timeout.
 */
@Composable
fun VideoBannerScreen(
    banner: InfoVideoBanner,
    isVisible: Boolean,
    firstFocusSteal: () -> Unit,
    onClose: (reason: CloseReason) -> Unit,
    loadTimeoutMs: Long = VIDEO_LOAD_TIMEOUT_START_APP_MS
) {
    val formFactor = rememberBannerFormFactor(isVisible)
    val interactionSource = remember { MutableInteractionSource() }

    // A null showTime becomes 0. That turns off the EndWatch timer and the 3-second close delay,
    // since 0 >= 5 is false.
    val skipTimeSeconds = banner.showTime ?: 0
    val configuration = LocalConfiguration.current
    // TABLET counts as mobile here, so a tablet in portrait gets the vertical video too.
    val isMobile = formFactor == FormFactor.MOBILE || formFactor == FormFactor.TABLET

    // A phone in portrait gets videoVertical, while a TV or a phone in landscape gets
    // videoHorizontal. Rotating the device changes videoUrl, which resets both remembered flags
    // below and restarts the timeout effect.
    val videoUrl = if (isMobile && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        banner.videoVertical
    } else {
        banner.videoHorizontal
    }

    // With a null or empty URL, no player is composed and nothing would ever call onReady, so the
    // flag starts true and the overlay shows at once. The previews rely on this.
    val videoReady = remember(videoUrl) { mutableStateOf(videoUrl.isNullOrEmpty()) }

    // reportError закрывает баннер не более одного раза за сессию видео.
    val sessionTerminated = remember(videoUrl) { mutableStateOf(false) }
    // The message argument is dropped. Because the flag is keyed on videoUrl, the timeout and a
    // player error for the same URL give one onClose between them. onExit, onClick and EndWatch do
    // not pass through this guard.
    val reportError: (CloseReason, String) -> Unit = { reason, _ ->
        if (!sessionTerminated.value) {
            sessionTerminated.value = true
            onClose(reason)
        }
    }

    val onExit = { onClose(CloseReason.Exit) }
    val onClick = { onClose(CloseReason.Click) }

    // Таймаут: если onReady так и не пришёл — закрываем с ошибкой загрузки.
    // Эффект зависит только от videoUrl, поэтому не перезапускается при смене videoReady.value.
    LaunchedEffect(videoUrl) {
        // With the default 3000 ms, if no first frame has come by then, the banner closes with
        // LoadingError. A new videoUrl cancels the pending delay and starts a fresh one.
        if (!videoUrl.isNullOrEmpty()) {
            delay(loadTimeoutMs)
            if (!videoReady.value) {
                reportError(
                    CloseReason.LoadingError,
                    "timeout: первый кадр не пришёл за ${loadTimeoutMs}ms"
                )
            }
        }
    }

    // The videoReady value goes in as skipImmediately, so this progress is recomputed whenever
    // readiness changes.
    val bannerProgress = rememberBannerProgress(
        totalSeconds = skipTimeSeconds,
        skipImmediately = videoReady.value
    )

    // ── Не TV: кнопка закрытия становится активной только после intentionalDelaySeconds секунд ──
    val intentionalDelaySeconds =
        if (formFactor != FormFactor.TV && banner.nonSkippable == 0 && skipTimeSeconds >= 5) 3 else 0
    // The delay is only ever 0 or 3 seconds. On a phone, a skippable banner with showTime 10 gets
    // 3, and one with showTime 4 gets 0.
    val intentionalDelayProgress = rememberBannerProgress(
        totalSeconds = intentionalDelaySeconds,
        skipImmediately = videoReady.value
    )
    // With no delay the close button is active at once. Otherwise it becomes active only when the
    // delay progress reaches 1f.
    val isCloseButtonEnabled =
        intentionalDelaySeconds == 0 || intentionalDelayProgress >= 1f

    // ── EndWatch timer ──
    LaunchedEffect(banner, videoReady.value) {
        // The effect is keyed on videoReady, so it restarts when the flag turns true and counts
        // from the first frame. For example, showTime 10 closes with EndWatch 10 000 ms after that
        // frame. Non-skippable banners and a showTime of 0 or less never close by timer.
        if (!videoReady.value) return@LaunchedEffect
        if (banner.nonSkippable != 0) return@LaunchedEffect
        if (skipTimeSeconds <= 0) return@LaunchedEffect
        delay((skipTimeSeconds * 1000L).milliseconds)
        onClose(CloseReason.EndWatch)
    }

    // This returns Unit in both branches. For a non-skippable banner it does nothing.
    val onBackPressed = {
        if (banner.nonSkippable == 0) onExit()
        // nonSkippable: событие поглощается, баннер не закрывается
    }

    // Because the handler is always enabled, system back is consumed while the banner is shown,
    // even when it cannot be skipped.
    BackHandler(enabled = true, onBack = onBackPressed)

    // ── SURFACE: фон появляется только после готовности видео ──
    val surfaceModifier = Modifier
        .fillMaxSize()
        .then(
            if (videoReady.value) {
                // Until the first frame the surface has no background, so the screen underneath
                // stays visible instead of a themed blank.
                Modifier.background(BannerTheme.colors.background)
            } else {
                Modifier
            }
        )

    Box(
        modifier = surfaceModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // ── ВИДЕО PLAYER ──
        if (!videoUrl.isNullOrEmpty()) {
            // The player is composed while it is still invisible (alpha 0) so it can load and
            // report onReady. If it were composed only after readiness, onReady could never fire
            // and the timeout would always close the banner.
            BannerVideoPlayer(
                videoUrl = videoUrl,
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(if (videoReady.value) 1f else 0f)
                    .then(
                        // ── Клик по видео-области — только после появления UI ──
                        if (videoReady.value
                            && formFactor != FormFactor.TV
                            && banner.enableClickOnTheArea
                        ) {
                            // Passing null for indication means a tap on the video area shows no
                            // ripple and reports Click.
                            Modifier.clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = onClick
                            )
                        } else {
                            Modifier
                        }
                    ),
                onReady = { videoReady.value = true },
                onError = { message ->
                    val reason = if (videoReady.value) {
                        // An error after the first frame counts as a display failure, and one
                        // before it as a loading failure. Both go through reportError, so an error
                        // that comes after a timeout close is ignored.
                        CloseReason.DisplayingError
                    } else {
                        CloseReason.LoadingError
                    }
                    reportError(reason, message)
                },
            )
        }

        // ── UI OVERLAY ──
        if (videoReady.value) {

            // Back buttonBlock: только не TV
            if (formFactor != FormFactor.TV) {
                // The close control shows the intentional-delay progress, and it only acts as a
                // close once isCloseButtonEnabled is true.
                BackButtonBlock(
                    modifier = Modifier,
                    banner = banner,
                    onBack = onExit,
                    showClose = isCloseButtonEnabled,
                    progress = intentionalDelayProgress,
                    totalSeconds = intentionalDelaySeconds
                )
            }

            // ── CONTENT BLOCK ──
            val contentAlignment = if (formFactor == FormFactor.TV) {
                // On TV the content block is anchored bottom-left, and elsewhere it is centred at
                // the bottom.
                Alignment.BottomStart
            } else {
                Alignment.BottomCenter
            }

            // Only MOBILE counts here, so a TABLET in landscape falls through to the vertical
            // block.
            val isLandscapeMobile = formFactor == FormFactor.MOBILE &&
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

            Box(
                modifier = Modifier
                    .align(contentAlignment)
                    .fillMaxHeight()
                    .background(bannerBrush(formFactor = formFactor))
                    .fillMaxWidth(),
                contentAlignment = Alignment.BottomStart
            ) {
                // TV is checked first, so the orientation of a TV never picks the mobile layouts.
                when {
                    // ── TV: без задней кнопки ──
                    formFactor == FormFactor.TV -> {
                        TextAndButtonBlockTV(
                            Modifier,
                            banner,
                            onClick,
                            onExit,
                            bannerProgress,
                            firstFocusSteal
                        )
                        // Прогресс-индикатор showTime — только для пропускаемого баннера
                        if (banner.nonSkippable == 0 && banner.showTime != null) {
                            // This is shown only when showTime is set on a skippable banner. A
                            // showTime of 0 still shows it, with totalSeconds 0.
                            CircleDeterminateIndicator(
                                progress = bannerProgress,
                                totalSeconds = skipTimeSeconds
                            )
                        }
                    }

                    // ── Мобильное горизонтальное ──
                    isLandscapeMobile -> {
                        TextAndButtonBlockHorizontal(
                            Modifier,
                            banner,
                            onClick,
                            onExit,
                            bannerProgress
                        )
                    }

                    // ── Остальные случаи: вертикальный блок ──
                    else -> {
                        TextAndButtonBlockVertical(
                            Modifier,
                            banner,
                            onClick,
                            onExit,
                            bannerProgress
                        )
                    }
                }
            }
        }
    }
}

// ═════════════════════════════════════════════════════════
// PREVIEW
// ═════════════════════════════════════════════════════════

private val PreviewBannerColors = object : BannerColors {
    // These are the preview colours used by all three previews below.
    override val light = PreviewLightColors()
    override val dark = PreviewDarkColors()
}

/**
 * Both video URLs are null, so videoReady starts true, no player or timeout runs, and the overlay
 * renders at once. With showTime 10 and nonSkippable 0, the EndWatch timer also starts, but
 * onClose is a no-op in previews.
 */
private val previewVideoBanner = InfoVideoBanner(
    id = "1",
    description = "Оформите премиум-подписку и смотрите каналы в высоком качестве и без рекламы",
    title = "Смотрите каналы\nбез рекламы!",
    videoVertical = null,
    videoHorizontal = null,
    nonSkippable = 0,
    showTime = 10,
    buttonText = "Подписаться",
    additionalText = "Отменить можно в любой момент",
    enableClickOnTheArea = true
)

@AppPreview
@Composable
private fun PreviewVideoBannerMobileVertical() {
    // All three previews pass identical arguments. Which layout appears depends only on the form
    // factor and orientation the preview environment reports.
    BannerTheme(
        bannerColors = PreviewBannerColors,
        themeMode = BannerThemeMode.Dark
    ) {
        // Нет VideoPlayer'а, videoReady=true → UI сразу отрисовывается
        VideoBannerScreen(
            banner = previewVideoBanner,
            isVisible = true,
            firstFocusSteal = {},
            onClose = {}
        )
    }
}

@AppPreview
@Composable
private fun PreviewVideoBannerMobileHorizontal() {
    // This is the same call as the vertical preview, so the landscape layout shows only when the
    // preview configuration reports landscape on a MOBILE form factor.
    BannerTheme(
        bannerColors = PreviewBannerColors,
        themeMode = BannerThemeMode.Dark
    ) {
        VideoBannerScreen(
            banner = previewVideoBanner,
            isVisible = true,
            firstFocusSteal = {},
            onClose = {}
        )
    }
}

@AppPreview
@Composable
private fun PreviewVideoBannerTv() {
    // The TV layout here depends on rememberBannerFormFactor reporting TV. The arguments alone do
    // not select it.
    BannerTheme(
        bannerColors = PreviewBannerColors,
        themeMode = BannerThemeMode.Dark
    ) {
        VideoBannerScreen(
            banner = previewVideoBanner,
            isVisible = true,
            firstFocusSteal = {},
            onClose = {}
        )
    }
}
