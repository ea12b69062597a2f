package alnera.ru.ctv.ui.kit.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import alnera.ru.ctv.ConfigurationApp.CtvAppColorsImpl

/** The night palette for previews of the app's Compose screens. */
@Composable
fun CtvPreviewColors(content: @Composable () -> Unit) {
    CompositionLocalProvider(ctvLocalAppColors provides CtvAppColorsImpl.Night, content = content)
}
