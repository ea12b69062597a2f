/*
 * Shows text cut to maxLines and switches to its full length when tapped. One remembered flag
 * drives both states. Collapsed, it passes the caller's maxLines down to AutoText. Expanded, it
 * lifts the line limit, caps the box height at heightFactor of the window height and scrolls the
 * rest. animateContentSize smooths the change in size.
 */
package com.ralvofen.kinolenta.ui.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ExpandableText(
    text: String,
    modifier: Modifier = Modifier,
    heightFactor: Float = 0.3f,
    maxLines: Int = 2,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = 14.sp,
    fontWeight: FontWeight? = null,
    style: TextStyle = TextStyle.Default
) {
    // This state has no key on text, so new text keeps the current expanded or collapsed state.
    var expanded by remember { mutableStateOf(false) }

    // When expanded, the text is capped to a fraction of the window height and scrolls
    val maxHeight = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.height.toDp() } * heightFactor

    // Example: a 2400 px window at density 3 is 800 dp, and 800 times 0.3 gives a 240 dp cap. The
    // scroll state is remembered only while expanded, so each re-expansion starts scrolled to the
    // top.
    Box(
        modifier = modifier
            .animateContentSize()
            .then(
                if (expanded) Modifier
                    .heightIn(max = maxHeight)
                    .verticalScroll(rememberScrollState())
                else Modifier
            )
            .clickable { expanded = !expanded }
    ) {
        // Int.MAX_VALUE means no line limit while expanded.
        AutoText(
            text = text,
            overflow = TextOverflow.Ellipsis,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            textAlign = TextAlign.Start,
            maxLines = if (expanded) Int.MAX_VALUE else maxLines,
            style = style
        )
    }
}
