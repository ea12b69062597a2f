/*
 * Provides the banners' palette and text styles to composables through composition locals and
 * reads them back through the BannerTheme object. The BannerTheme function must wrap the content:
 * it picks the palette for the theme mode, and the object's getters return what the nearest
 * enclosing call provided.
 */
package tv.alnera.banners.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The banners' text styles.
 */
data class BannerTypography(
    val title3: TextStyle = TextStyle(fontSize = 24.sp, lineHeight = 30.sp, fontWeight = FontWeight.Bold),
    val headlineRegular: TextStyle = TextStyle(fontSize = 17.sp, lineHeight = 22.sp),
    val subheadRegular: TextStyle = TextStyle(fontSize = 15.sp, lineHeight = 20.sp),
    val captionMiniRegular: TextStyle = TextStyle(fontSize = 11.sp, lineHeight = 13.sp),
)

/**
 * There is no default palette: reading BannerTheme.colors outside a BannerTheme call throws.
 */
private val LocalBannerPalette = staticCompositionLocalOf<BannerPalette> {
    error("BannerTheme is not set")
}

/**
 * Unlike the palette, typography has a default, so it can be read outside the theme.
 */
private val LocalBannerTypography = staticCompositionLocalOf { BannerTypography() }

/**
 * Gives the content the light or the dark palette of bannerColors: Light and Dark choose one,
 * System follows the device's night mode.
 */
@Composable
fun BannerTheme(
    bannerColors: BannerColors,
    themeMode: BannerThemeMode,
    content: @Composable () -> Unit,
) {
    // System is read again on each composition, so the palette follows a change of night mode.
    val dark = when (themeMode) {
        BannerThemeMode.System -> isSystemInDarkTheme()
        BannerThemeMode.Light -> false
        BannerThemeMode.Dark -> true
    }
    CompositionLocalProvider(
        LocalBannerPalette provides if (dark) bannerColors.dark else bannerColors.light,
        LocalBannerTypography provides BannerTypography(),
        content = content,
    )
}

object BannerTheme {
    val colors: BannerPalette
        @Composable
        @ReadOnlyComposable
        get() = LocalBannerPalette.current

    val typography: BannerTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalBannerTypography.current
}
