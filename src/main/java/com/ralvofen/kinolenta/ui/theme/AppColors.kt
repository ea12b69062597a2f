/*
 * Defines the colour roles the screens draw with, and top-level getters that read each role from a
 * composition local. A provider of localAppColors, such as WithPreviewColors, decides every colour
 * below; with no provider the reads fall back to PreviewColors. Both local names refer to the same
 * object, so providing either one changes what every getter returns.
 */
package com.ralvofen.kinolenta.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.ralvofen.kinolenta.ui.PreviewColors

/** The mini app's palette, as its screens read it; the host app provides its own (day, night). */
interface AppColors {
    /**
     * The roles are named as the screens use them; several are plain shade names rather than
     * purposes.
     */
    val backgroundQuaternary: Color
    val brand600: Color
    val color1C1C1E: Color
    val dialogPrimaryColor: Color
    val dialogSecondaryColor: Color
    val dialogTertiaryColor: Color
    val dotsDefault: Color
    val dotsSelected: Color
    val gray1000: Color
    val gray200: Color
    val gray300: Color
    val gray600: Color
    val gray800: Color
    val iconPrimary: Color
    val iconWhite: Color
    val textPrimary: Color
    val textSecondary: Color
}

/** The palette in use; without a host theme, the mini app's own dark one. */
val localAppColors = staticCompositionLocalOf<AppColors> { PreviewColors }

/** The same local under its other spelling. */
@get:JvmName("getLocalAppColorsUpper")
val LocalAppColors = localAppColors

/**
 * Each getter reads localAppColors.current on every call, so it works only inside composition and
 * always returns the nearest provided palette; ReadOnlyComposable lets the read skip creating a
 * group. Because the local is static, providing a new palette recomposes everything beneath the
 * provider, not just the readers.
 */
val backgroundQuaternary: Color @Composable @ReadOnlyComposable get() = localAppColors.current.backgroundQuaternary
val brand600: Color @Composable @ReadOnlyComposable get() = localAppColors.current.brand600
val color1C1C1E: Color @Composable @ReadOnlyComposable get() = localAppColors.current.color1C1C1E
val dialogPrimaryColor: Color @Composable @ReadOnlyComposable get() = localAppColors.current.dialogPrimaryColor
val dialogSecondaryColor: Color @Composable @ReadOnlyComposable get() = localAppColors.current.dialogSecondaryColor
val dialogTertiaryColor: Color @Composable @ReadOnlyComposable get() = localAppColors.current.dialogTertiaryColor
val dotsDefault: Color @Composable @ReadOnlyComposable get() = localAppColors.current.dotsDefault
val dotsSelected: Color @Composable @ReadOnlyComposable get() = localAppColors.current.dotsSelected
val gray1000: Color @Composable @ReadOnlyComposable get() = localAppColors.current.gray1000
val gray200: Color @Composable @ReadOnlyComposable get() = localAppColors.current.gray200
val gray300: Color @Composable @ReadOnlyComposable get() = localAppColors.current.gray300
val gray600: Color @Composable @ReadOnlyComposable get() = localAppColors.current.gray600
val gray800: Color @Composable @ReadOnlyComposable get() = localAppColors.current.gray800
val iconPrimary: Color @Composable @ReadOnlyComposable get() = localAppColors.current.iconPrimary
val iconWhite: Color @Composable @ReadOnlyComposable get() = localAppColors.current.iconWhite
val textPrimary: Color @Composable @ReadOnlyComposable get() = localAppColors.current.textPrimary
val textSecondary: Color @Composable @ReadOnlyComposable get() = localAppColors.current.textSecondary
