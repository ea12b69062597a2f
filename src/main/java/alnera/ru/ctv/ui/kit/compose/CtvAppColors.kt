/*
 * Declares the color roles a palette must supply; AppTheme provides White or Night palettes
 * through ctvLocalAppColors.
 */
package alnera.ru.ctv.ui.kit.compose

import androidx.compose.ui.graphics.Color

interface CtvAppColors {
    val backgroundPrimary: Color
    val textAccent: Color
    val textPrimary: Color
    val textSecondary: Color
    val iconPrimary: Color
    val iconSecondary: Color
    val divider: Color
}
