/*
 * Shows an image banner as a modal bottom sheet on phones and tablets, or directly on screen on
 * TV, and reports how it closed through a CloseReason callback. ImageBannerScreen works out the
 * show-time progress, the sheet state and the sheet size, then hands rendering to
 * SomeKindOfContentUi. SomeKindOfContentUi picks the image layout or the text-only layout
 * depending on whether the banner has a vertical image. The image layout picks the URL that
 * matches the current orientation and can prefetch the other one. If the image fails or has not
 * loaded within the timeout, it closes the banner with LoadingError, at most once per banner.
 */
package tv.alnera.banners.presentation.imageBanner

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.material3.ExperimentalMaterial3Api
import coil.Coil
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import kotlinx.coroutines.delay
import tv.alnera.banners.domain.model.InfoImageBanner
import tv.alnera.banners.presentation.theme.BannerTheme
import tv.alnera.banners.presentation.ui.BackButtonBlock
import tv.alnera.banners.presentation.ui.CircleDeterminateIndicator
import tv.alnera.banners.presentation.ui.FormFactor
import tv.alnera.banners.presentation.ui.TextAndButtonBlockTV
import tv.alnera.banners.presentation.ui.TextAndButtonBlockVertical
import tv.alnera.banners.presentation.ui.bannerBrush
import tv.alnera.banners.presentation.ui.rememberBannerFormFactor
import tv.alnera.banners.presentation.ui.rememberBannerProgress
import tv.alnera.banners.presentation.utils.CloseReason
import tv.alnera.banners.presentation.utils.noRippleClickable

/**
 * Milliseconds after the first composition of a banner within which the main image must finish
 * loading; after that the banner closes with CloseReason.LoadingError.
 */
private const val IMAGE_LOAD_TIMEOUT_MS = 3_000L

// Screen orientation modes in which the activity may rotate freely.
// Under any other mode the axis is treated as locked and the
// counter-orientation image is not prefetched.
private val UNLOCKED_AXIS_ORIENTATIONS = setOf(
    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
    ActivityInfo.SCREEN_ORIENTATION_USER,
    ActivityInfo.SCREEN_ORIENTATION_BEHIND,
    ActivityInfo.SCREEN_ORIENTATION_SENSOR,
    ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR,
    ActivityInfo.SCREEN_ORIENTATION_FULL_USER
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageBannerScreen(
    banner: InfoImageBanner,
    isTv: Boolean,
    firstFocusSteal: () -> Unit,
    onClose: (CloseReason) -> Unit,
    screenOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
) {
    // Triggers re-compose on rotation.
    val configuration = LocalConfiguration.current
    // A missing showTime becomes 0, and that 0 feeds both the progress timer and the timeLeft
    // passed down to the content.
    val showTime = banner.showTime ?: 0

    // Progress of the show timer.
    val progress = rememberBannerProgress(showTime)

    // ⚠️ IMPORTANT: create SheetState for the sheet (one per screen/remember-key).
    // A non-skippable banner can't be swiped away.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { sheetValue ->
            if (banner.nonSkippable == 1) sheetValue != SheetValue.Hidden else true
        }
    )
    // Any form factor other than TV or TABLET falls into the else branch of the size switch below
    // and gets the phone sizing.
    val formFactor = rememberBannerFormFactor(isTv)

    // These are sheet sizes as fractions of the parent. For example, a tablet in portrait gets 65%
    // of the height and 80% of the width, a tablet in landscape gets 80% of the height and 40% of
    // the width, and a phone gets full width and 69% of the height.
    val modifierSize = when (formFactor) {
        FormFactor.TV -> {
            Modifier.fillMaxWidth()
                .fillMaxHeight()
        }
        FormFactor.TABLET -> {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Modifier.fillMaxHeight(0.65f)
                    .fillMaxWidth(0.8f)
            } else {
                Modifier.fillMaxHeight(0.8f)
                    .fillMaxWidth(0.4f)
            }
        }
        else -> {
            Modifier.fillMaxWidth()
                .fillMaxHeight(0.69f)
        }
    }
    // Zero insets mean this outer box adds no system-bar padding; the inner content applies its
    // own insets.
    Box(modifier = Modifier.windowInsetsPadding(WindowInsets(0,0,0,0))
        .fillMaxSize(),
        contentAlignment = Alignment.TopStart) {
        if (!isTv) {
            // The key throws away and rebuilds the sheet whenever the orientation changes.
            // sheetState is remembered outside the key, so the same state object is passed to the
            // rebuilt sheet.
            key(configuration.orientation) {
                // A dismiss from the scrim or the back gesture reports CloseReason.Exit. The
                // built-in drag handle is emptied because the content draws its own DragHandle.
                ModalBottomSheet(
                    onDismissRequest = { onClose(CloseReason.Exit) },
                    modifier = modifierSize.align(Alignment.BottomCenter),

                    sheetState = sheetState,

                    containerColor = BannerTheme.colors.background,
                    contentColor = BannerTheme.colors.background,
                    dragHandle = {},
                ) {
                    // Outside TV the focus callback is replaced with a no-op, so the caller's
                    // firstFocusSteal is only used on TV.
                    SomeKindOfContentUi(
                        banner = banner,
                        onClose = onClose,
                        formFactor = formFactor,
                        progress = progress,
                        timeLeft = showTime,
                        firstFocusSteal = {},
                        screenOrientation = screenOrientation
                    )
                }
            }
        } else {
            SomeKindOfContentUi(
                banner = banner,
                formFactor = formFactor,
                progress = progress,
                onClose = onClose,
                timeLeft = showTime,
                firstFocusSteal = firstFocusSteal,
                screenOrientation = screenOrientation
            )
        }
    }

}

/**
 * Only imageVertical decides the branch. A banner with a horizontal image but a null or empty
 * vertical one is shown with the text-only layout.
 */
@Composable
fun SomeKindOfContentUi(
    banner: InfoImageBanner,
    onClose: (CloseReason) -> Unit,
    formFactor: FormFactor,
    progress: Float,
    timeLeft: Int,
    firstFocusSteal: () -> Unit,
    screenOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
) {
    if (!banner.imageVertical.isNullOrEmpty()) {
        ContentUiWithImage(
            banner = banner,
            formFactor = formFactor,
            progress = progress,
            onClose = onClose,
            timeLeft = timeLeft,
            firstFocusSteal = firstFocusSteal,
            screenOrientation = screenOrientation
        )
    } else {

        ContentUiWithoutImage(
            banner = banner,
            formFactor = formFactor,
            progress = progress,
            onClose = onClose,
            timeLeft = timeLeft,
            firstFocusSteal = firstFocusSteal
        )
    }
}

@Composable
fun ContentUiWithImage(
    banner: InfoImageBanner,
    onClose: (CloseReason) -> Unit,
    formFactor: FormFactor,
    progress: Float,
    timeLeft: Int,
    firstFocusSteal: () -> Unit,
    screenOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
) {
    // The context is used both for the displayed image request and for the prefetch request and
    // Coil loader.
    val context = LocalContext.current
    val onExit: () -> Unit = { onClose(CloseReason.Exit) }
    val onClick: () -> Unit = { onClose(CloseReason.Click) }
    // All "free rotation" modes — unlock both axes and load two independent images.
    val axisLocked = remember(formFactor, screenOrientation) {
        formFactor == FormFactor.TV || screenOrientation !in UNLOCKED_AXIS_ORIENTATIONS
    }

    // Pick current image based on real device orientation.
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // TV always uses the landscape choice, whatever the configuration reports.
    val useLandscapePicker = formFactor == FormFactor.TV || isLandscape
    // horizontalImageUrl holds the image for the current orientation, falling back to the other
    // image when its own is null. For example, in portrait with imageVertical = v and
    // imageHorizontal = h it is v. In landscape with imageHorizontal null it is also v.
    val horizontalImageUrl = if (useLandscapePicker) {
        banner.imageHorizontal ?: banner.imageVertical
    } else {
        banner.imageVertical ?: banner.imageHorizontal
    }
    // This is the image for the opposite orientation, with no fallback. In the landscape case with
    // imageHorizontal null it equals horizontalImageUrl, so the equality check below skips the
    // prefetch.
    val prefetchedImageUrl = if (useLandscapePicker) {
        banner.imageVertical
    } else {
        banner.imageHorizontal
    }

    // If image load doesn't finish within IMAGE_LOAD_TIMEOUT_MS — report LoadingError.
    // Skipped if an image is already loaded, loading failed, or banner left composition.
    var imageLoaded by remember(banner) { mutableStateOf(false) }
    // Both flags are keyed on banner, so a new banner starts with fresh load and error state.
    var imageErrorReported by remember(banner) { mutableStateOf(false) }
    // The guard makes sure onClose(LoadingError) fires at most once per banner, even if the
    // timeout, the main image error and the prefetch error all trigger it.
    val reportImageError: () -> Unit = {
        if (!imageErrorReported) {
            imageErrorReported = true
            onClose(CloseReason.LoadingError)
        }
    }
    // The effect restarts for each new banner. If the composable leaves composition first, the
    // coroutine is cancelled during the delay and nothing is reported.
    LaunchedEffect(banner) {
        delay(IMAGE_LOAD_TIMEOUT_MS)
        if (!imageLoaded) reportImageError()
    }

    // Prefetch the counter-orientation image into Coil cache — otherwise it would only load after rotation.
    if (!axisLocked && !prefetchedImageUrl.isNullOrEmpty() &&
        prefetchedImageUrl != horizontalImageUrl) {
        // This effect is keyed on the URL too, so a rotation that changes prefetchedImageUrl
        // enqueues a new request. A failed prefetch also closes the banner through
        // reportImageError, even when the displayed image loaded.
        LaunchedEffect(banner, prefetchedImageUrl) {
            val req = ImageRequest.Builder(context)
                .data(prefetchedImageUrl)
                .diskCachePolicy(CachePolicy.ENABLED)
                .listener(onError = { _, _ -> reportImageError() })
                .build()
            // enqueue starts the request without waiting for it. With disk caching enabled, a
            // later request for the same URL can be served from cache.
            Coil.imageLoader(context).enqueue(req)
        }
    }

    // Tapping anywhere reports CloseReason.Click only off TV and only when enableClickOnTheArea is
    // true; otherwise no click modifier is added.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BannerTheme.colors.background)
            .then(if (formFactor != FormFactor.TV && banner.enableClickOnTheArea) {
                //if is tv - on click doesn't need
                Modifier.noRippleClickable(onClick)
            } else Modifier),
            contentAlignment = Alignment.TopStart
    ) {

        // Success and error both set imageLoaded, which stops the timeout from reporting. An error
        // then closes the banner with LoadingError through the one-shot guard. The top corners are
        // clipped to 16dp to match the sheet.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(horizontalImageUrl)
                .diskCachePolicy(CachePolicy.ENABLED)
                .crossfade(true)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars
                    .only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom))
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)),
            onSuccess = { imageLoaded = true },
            onError = { imageLoaded = true; reportImageError() },
            contentScale = ContentScale.Crop
        )

        if (formFactor != FormFactor.TV) {
            // The handle is drawn here because the ModalBottomSheet's own dragHandle slot is left
            // empty.
            DragHandle(this)
        }

        // In this layout the back button is drawn only off TV. The text-only layout draws it for
        // every form factor.
        if (formFactor != FormFactor.TV) { //back button is shown only outside tv
            BackButtonBlock(
                modifier = Modifier.windowInsetsPadding(
                    WindowInsets.systemBars.only(WindowInsetsSides.Horizontal)),
                //horizontal insets
                banner = banner,
                onBack = onExit
            )
        }

        // This full-height overlay draws the bannerBrush gradient over the image and pins the text
        // block to its bottom. It aligns bottom-start on TV and bottom-center elsewhere.
        Box(modifier = Modifier
            .align(if (formFactor == FormFactor.TV) Alignment.BottomStart else Alignment.BottomCenter)
            .fillMaxHeight()
            .background(brush = bannerBrush(formFactor = formFactor))
            .fillMaxWidth()
            .windowInsetsPadding(
            WindowInsets
                .systemBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom)),
            contentAlignment = Alignment.BottomStart) {
            // 🧾 Bottom part...
            if (formFactor == FormFactor.TV) {

                TextAndButtonBlockTV(
                    modifier = Modifier,
                    banner = banner,
                    onButtonClick = onClick,
                    onBack = onExit,
                    progress = progress,
                    firstFocusSteal = firstFocusSteal
                )
                // The countdown ring appears only when nonSkippable is exactly 0 and showTime is
                // present. In that case timeLeft equals showTime, because the null-to-0 fallback
                // upstream did not apply.
                if (banner.nonSkippable == 0) {
                    val showTime = banner.showTime
                    if (showTime != null) {
                        CircleDeterminateIndicator(progress = progress, totalSeconds = timeLeft)
                    }
                }

            } else {
                TextAndButtonBlockVertical(
                    modifier = Modifier,
                    banner = banner,
                    onButtonClick = onClick,
                    onBack = onExit,
                    progress = progress
                )
            }
        }
    }
}

@Composable
fun ContentUiWithoutImage(
    banner: InfoImageBanner,
    onClose: (CloseReason) -> Unit,
    formFactor: FormFactor,
    progress: Float,
    timeLeft: Int,
    firstFocusSteal: () -> Unit,
) {
    // Back maps to Exit and the action button maps to Click, the same as in the image layout.
    val onExit: () -> Unit = { onClose(CloseReason.Exit) }
    val onClick: () -> Unit = { onClose(CloseReason.Click) }
    // The same click rule as the image layout applies: the whole area reports Click only off TV
    // with enableClickOnTheArea set.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BannerTheme.colors.background)
            .then(if (formFactor != FormFactor.TV && banner.enableClickOnTheArea) {
                //if is tv - on click doesn't need
                Modifier.noRippleClickable(onClick)
            } else Modifier),
        contentAlignment = Alignment.TopStart
    ) {
        if (formFactor != FormFactor.TV) {
            DragHandle(this)
        }

        // Unlike the image layout, the back button here is shown on TV as well.
        BackButtonBlock(
            modifier = Modifier.windowInsetsPadding(
                WindowInsets.systemBars.only(WindowInsetsSides.Horizontal)),
            //horizontal insets
            banner = banner,
            onBack = onExit
        )

        // The TV branch keeps the same countdown rule as the image layout: nonSkippable must be 0
        // and showTime must be non-null.
        if (formFactor == FormFactor.TV) {
            TextAndButtonBlockTV(
                modifier = Modifier,
                banner = banner,
                onButtonClick = onClick,
                onBack = onExit,
                progress = progress,
                firstFocusSteal = firstFocusSteal
            )
            if (banner.nonSkippable == 0) {
                val showTime = banner.showTime
                if (showTime != null) {
                    CircleDeterminateIndicator(progress = progress, totalSeconds = timeLeft)
                }
            }
        } else {
            TextAndButtonBlockVertical(
                modifier = Modifier,
                banner = banner,
                onButtonClick = onClick,
                onBack = onExit,
                progress = progress
            )
        }
    }
}

@Composable
private fun DragHandle(boxScope: BoxScope) {
    Surface(
        modifier = with(boxScope) { Modifier.align(Alignment.TopCenter) }
            .padding(vertical = 12.dp)
            .size(width = 32.dp, height = 4.dp),
        shape = MaterialTheme.shapes.extraLarge,
        color = BannerTheme.colors.subSurfaceDefault
    ) {}
}

@Preview(
    device = Devices.PIXEL_2,
    showBackground = true,
)
@Composable
private fun PreviewContentUiPortrait() {
    // None of the preview banners set showTime, so ImageBannerScreen uses 0 and no countdown
    // indicator is drawn.
    val banner = InfoImageBanner(
        id = "1",
        title = "Оформите премиум-подписку и смотрите каналы в высоком качестве\nи без рекламы",
        description = "",
        imageVertical = "https://via.placeholder.com/640x960.png?text=Vertical+Banner",
        imageHorizontal = "https://via.placeholder.com/960x540.png?text=Horizontal+Banner",
        buttonText = "Подписаться",
        nonSkippable = 0,
        enableClickOnTheArea = true
    )
    // With isTv false this goes through the bottom-sheet path, and the default screenOrientation
    // is SCREEN_ORIENTATION_UNSPECIFIED, so the counter-orientation image is prefetched.
    ImageBannerScreen(
        banner = banner,
        isTv = false,
        onClose = {},
        firstFocusSteal = {},
    )
}

@Preview(
    device = Devices.AUTOMOTIVE_1024p,
    showBackground = true,
)
@Composable
private fun PreviewContentUiLandscape() {
    val banner = InfoImageBanner(
        id = "1",
        title = "Оформите премиум-подписку и смотрите каналы в высоком качестве\nи без рекламы",
        description = "Смотрите каналы\n без рекламы!",
        imageVertical = "https://via.placeholder.com/640x960.png?text=Vertical+Banner",
        imageHorizontal = "https://via.placeholder.com/960x540.png?text=Horizontal+Banner",
        buttonText = "Попробовать",
        nonSkippable = 0,
        enableClickOnTheArea = true
    )
    // Runs on a landscape device without the TV flag, so the form factor comes from
    // rememberBannerFormFactor and the sheet sizing follows from it.
    ImageBannerScreen(banner = banner,
        isTv = false,
        onClose = {},
        firstFocusSteal = {},
    )
}

@Preview(
    device = Devices.TV_1080p,
    showBackground = true,
)
@Composable
private fun PreviewContentUiTV() {
    val banner = InfoImageBanner(
        id = "1",
        title = "Оформите премиум-подписку и смотрите каналы в высоком качестве " +
                "и без рекламы. Оформите премиум-подписку и см " +
                "качестве и без рекламы. ",
        description = "Смотрите каналы без рекламы!",
        imageVertical = "https://via.placeholder.com/640x960.png?text=Vertical+Banner",
        imageHorizontal = "https://via.placeholder.com/960x540.png?text=Horizontal+Banner",
        buttonText = "Попробовать",
        nonSkippable = 0,
        enableClickOnTheArea = true
    )
    // With isTv true the content is drawn without a sheet, the axis counts as locked, and the
    // landscape image is picked.
    ImageBannerScreen(banner = banner,
        isTv = true,
        onClose = {},
        firstFocusSteal = {},
    )
}

@Preview(
    device = Devices.PIXEL_2,
    showBackground = true,
)
@Composable
private fun PreviewContentUiPortrait2() {
    val banner = InfoImageBanner(
        id = "1",
        title = "Оформите премиум-подписку и смотрите каналы в высоком качестве\nи без рекламы",
        description = "Смотрите каналы\nбез рекламы!",
        imageVertical = "https://via.placeholder.com/640x960.png?text=Vertical+Banner",
        imageHorizontal = "https://via.placeholder.com/960x540.png?text=Horizontal+Banner",
        buttonText = "Попробовать",
        nonSkippable = 0,
        enableClickOnTheArea = true
    )
    // Same device as the first portrait preview, but with a non-empty description and a different
    // button text.
    ImageBannerScreen(banner = banner,
        isTv = false,
        onClose = {},
        firstFocusSteal = {},
    )
}
