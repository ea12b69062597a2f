/*
 * Keeps two composable lambdas as object fields so every use shares one instance: a fixed-colour 1
 * dp horizontal divider, and list item content that draws a poster placeholder.
 */
package com.ralvofen.kinolenta.ui.components.dialogs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsSubscriptionOnlyTitlesDialogKt {

    internal val lambda1191082209: @Composable () -> Unit = {
        HorizontalDivider(color = Color(0xFF757575), thickness = 1.dp)
    }

    // Item content that shows a poster placeholder for every index
    internal val lambda103579959: @Composable LazyItemScope.(index: Int) -> Unit = { _ ->
        PosterPlaceholder()
    }
}
