package tv.alnera.banners.presentation.infoBannerActivity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import tv.alnera.banners.presentation.imageBanner.ImageBannerScreen
import tv.alnera.banners.presentation.inAppBanner.InAppBannerState
import tv.alnera.banners.presentation.theme.BannerThemeMode
import tv.alnera.banners.presentation.videoBanner.VideoBannerScreen

/**
 * The activity's banner: the image or video screen of its view model's state, closing through the
 * view model. A video at the start waits for its first frame for the start-screen timeout.
 */
@Composable
internal fun InfoBannerContent(
    activity: InfoBannerActivity,
    isTvMode: Boolean,
    themeMode: BannerThemeMode,
) {
    val viewModel = activity.viewModel
    val state by viewModel.state.collectAsState()
    when (val s = state) {
        is InAppBannerState.Image -> ImageBannerScreen(
            banner = s.banner,
            isTv = isTvMode,
            firstFocusSteal = {},
            onClose = viewModel::onClose,
            screenOrientation = activity.requestedOrientation,
        )

        is InAppBannerState.Video -> VideoBannerScreen(
            banner = s.banner,
            isVisible = isTvMode,
            firstFocusSteal = {},
            onClose = viewModel::onClose,
        )

        InAppBannerState.Empty -> Unit
    }
}
