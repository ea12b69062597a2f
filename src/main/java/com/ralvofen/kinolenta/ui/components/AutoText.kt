/*
 * Wraps Material3 Text and lowers the font size in steps of a tenth while the laid-out text
 * overflows. Each overflowing layout lowers scale, which recomposes and lays the text out again,
 * until it fits or MIN_SCALE is reached; after that, overflow decides how the rest shows.
 */
package com.ralvofen.kinolenta.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified

/**
 * Text that shrinks its font (down to 70 %) while it does not fit in maxLines; past that, the
 * overflow applies.
 */
@Composable
fun AutoText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = TextStyle.Default,
) {
    // Keyed on text, fontSize and maxLines, so a new text or limit starts again at full size;
    // other changes such as a wider box keep the shrunken scale, since nothing raises it.
    var scale by remember(text, fontSize, maxLines) { mutableFloatStateOf(1f) }
    // An explicit fontSize wins over the style's; if neither is set the size stays unspecified,
    // and the check in onTextLayout then never shrinks it.
    val size = if (fontSize.isSpecified) fontSize else style.fontSize
    // For example, 16 sp that overflows goes to scale 0.9 (14.4 sp), then 0.8 (12.8 sp), and stops
    // at 0.7 (11.2 sp).
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = if (size.isSpecified) size * scale else size,
        fontWeight = fontWeight,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines,
        style = style,
        onTextLayout = { layout ->
            if (layout.hasVisualOverflow && size.isSpecified && scale > MIN_SCALE) scale = (scale - 0.1f).coerceAtLeast(MIN_SCALE)
        },
    )
}

/**
 * The floor of the scale: text is never drawn below 70 % of its size.
 */
private const val MIN_SCALE = 0.7f
