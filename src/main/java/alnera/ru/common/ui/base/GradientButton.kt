/*
 * Draws a full-width, 48dp-high transparent Material3 button with centered white 16sp text, whose
 * clicks pass through the debounce helpers.
 */
package alnera.ru.common.ui.base

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun GradientButton(
    modifier: Modifier,
    text: String,
    onClick: () -> Unit,
) {
    // The wrapper is remembered per onClick, so it keeps its identity across recompositions until
    // the caller passes a different lambda.
    val clickAction = remember(onClick) { { onClick() } }

    Button(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
            .height(48.dp)
            .debouncedClickable(onClick = clickAction),
        // The Button's own click handling takes the taps, so its onClick is the debounced one.
        onClick = debounced(onClick = clickAction),
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
        ),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
    ) {

        Text(
            text = text,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            color = Color.White
        )
    }
}
