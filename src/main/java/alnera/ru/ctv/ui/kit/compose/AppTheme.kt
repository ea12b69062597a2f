/*
 * Wraps composable content in a day or night theme chosen by a boolean state flow. The same flag
 * switches three separate color locals together. Collecting the flow as state means each new value
 * recomposes the provider, so every descendant reading these locals changes palette at once.
 */
package alnera.ru.ctv.ui.kit.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.ralvofen.kinolenta.ui.theme.kinolentaAppColors
import com.ralvofen.kinolenta.ui.theme.localAppColors
import kotlinx.coroutines.flow.StateFlow
import alnera.ru.ctv.ConfigurationApp.CtvAppColorsImpl
import alnera.ru.ctv.ConfigurationApp.KinolentaColors
import alnera.ru.ctv.ConfigurationApp.KinolentaColorsImpl

@Composable
fun AppTheme(
    themeFlow: StateFlow<Boolean>,
    content: @Composable () -> Unit
) {
    val state by themeFlow.collectAsState()

    // A true flag selects the White/Day/day sets, and false selects the Night/night sets, for all
    // three locals.
    CompositionLocalProvider(
        ctvLocalAppColors provides (if (state) CtvAppColorsImpl.White else CtvAppColorsImpl.Night),
        localAppColors provides (if (state) KinolentaColors.Day else KinolentaColors.Night),
        kinolentaAppColors provides if (state) KinolentaColorsImpl.day else KinolentaColorsImpl.night,
    ) {
        content()
    }
}
