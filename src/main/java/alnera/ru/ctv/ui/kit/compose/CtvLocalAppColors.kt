package alnera.ru.ctv.ui.kit.compose

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The ctv palette of the composition; AppTheme provides it.
 */
val ctvLocalAppColors = staticCompositionLocalOf<CtvAppColors> {
    error("No CtvAppColors provided: wrap the content in AppTheme")
}
