/*
 * Composable getters read the current palette from ctvLocalAppColors, so callers can write
 * TextPrimary instead of the full lookup. They can be read only during composition. They return
 * whatever palette the nearest provider above supplies, such as AppTheme.
 */
package alnera.ru.ctv.ui.kit.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val BackgroundPrimary: Color
    @Composable
    get() = ctvLocalAppColors.current.backgroundPrimary

val TextAccent: Color
    @Composable
    get() = ctvLocalAppColors.current.textAccent

val TextPrimary: Color
    @Composable
    get() = ctvLocalAppColors.current.textPrimary

val TextSecondary: Color
    @Composable
    get() = ctvLocalAppColors.current.textSecondary

val IconPrimary: Color
    @Composable
    get() = ctvLocalAppColors.current.iconPrimary

val IconSecondary: Color
    @Composable
    get() = ctvLocalAppColors.current.iconSecondary

val Divider: Color
    @Composable
    get() = ctvLocalAppColors.current.divider
