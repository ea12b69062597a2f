package tv.alnera.banners.presentation.theme

import androidx.compose.ui.graphics.Color

/**
 * The banners' colours for one theme.
 */
data class BannerPalette(
    val background: Color,
    val bannerBackground: Color,
    val contentOnMedia: Color,
    val otherShapeChannelDisabled: Color,
    val subSurfaceDefault: Color,
    val textDefault: Color,
    val textShadow: Color,
    val textSubPlayer: Color,
    val textSubSurface: Color,
)

/**
 * The app's banner palettes for the light and the dark theme.
 */
interface BannerColors {
    val light: BannerPalette
    val dark: BannerPalette
}

enum class BannerThemeMode {
    System,
    Light,
    Dark,
}
