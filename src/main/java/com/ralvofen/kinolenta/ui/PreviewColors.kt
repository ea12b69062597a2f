/*
 * Defines a fixed dark palette as an AppColors object, plus a helper that paints the system bars.
 * Being a plain object, the palette can be read directly without a theme, as TitleTags does.
 * setSystemUiColor uses the theme's backgroundQuaternary imported from the theme package, not this
 * object's value.
 */
package com.ralvofen.kinolenta.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.SystemUiController
import com.ralvofen.kinolenta.ui.theme.AppColors
import com.ralvofen.kinolenta.ui.theme.backgroundQuaternary

/** The mini app's own dark palette: previews, and screens shown without a host theme. */
object PreviewColors : AppColors {
    /**
     * Each colour is a constant ARGB value that does not depend on any theme or host.
     */
    override val backgroundQuaternary = Color(0xFF0B0B0D)
    override val brand600 = Color(0xFFE53935)
    /**
     * color1C1C1E and gray800 hold the same value here.
     */
    override val color1C1C1E = Color(0xFF1C1C1E)
    /**
     * dialogPrimaryColor and dialogSecondaryColor hold the same value here.
     */
    override val dialogPrimaryColor = Color(0xFFFFFFFF)
    override val dialogSecondaryColor = Color(0xFFFFFFFF)
    override val dialogTertiaryColor = Color(0xFF8E8E93)
    override val dotsDefault = Color(0xFF48484A)
    override val dotsSelected = Color(0xFFFFFFFF)
    override val gray1000 = Color(0xFF000000)
    override val gray200 = Color(0xFFC7C7CC)
    override val gray300 = Color(0xFFAEAEB2)
    override val gray600 = Color(0xFF3A3A3C)
    override val gray800 = Color(0xFF1C1C1E)
    override val iconPrimary = Color(0xFFFFFFFF)
    override val iconWhite = Color(0xFFFFFFFF)
    override val textPrimary = Color(0xFFFFFFFF)
    override val textSecondary = Color(0xFF8E8E93)

    /** The frame of posters. */
    val frameBrush: Brush = Brush.verticalGradient(listOf(Color(0x66FFFFFF), Color(0x14FFFFFF)))
}

/** Status and navigation bars in the screen's background colour, with light icons. */
@Composable
fun setSystemUiColor(systemUiController: SystemUiController) {
    // Read during composition and captured, so the effect applies the colour of this composition.
    val color = backgroundQuaternary
    // SideEffect runs after every successful recomposition, so the bars are repainted each time;
    // darkIcons = false keeps the bar icons light.
    SideEffect { systemUiController.setSystemBarsColor(color, darkIcons = false) }
}
