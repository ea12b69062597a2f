/*
 * Renders one subtitle option as a rounded chip in a lazy list. It is coloured by whether i equals
 * selectedIndex and faded by alpha. Tapping sends the item's code and url to onSubSelected, but
 * only while areSubtitlesEnabled is true.
 */
package com.ralvofen.kinolenta.ui.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.dialogPrimaryColor
import com.ralvofen.kinolenta.ui.theme.dialogSecondaryColor
import com.ralvofen.kinolenta.ui.theme.gray600

@Composable
internal fun LazyItemScope.SubtitleItemContent(
    i: Int,
    items: List<SubtitleItem>,
    selectedIndex: Int,
    areSubtitlesEnabled: State<Boolean>,
    onSubSelected: (Pair<String, String>) -> Unit,
    alpha: Float
) {
    // Throws if i is outside items, so callers must pass an index of this list.
    val item = items[i]
    val label = item.label
    val code = item.code
    val url = item.url
    val selected = i == selectedIndex
    // The state is read during composition, so a change to it recomposes the chip and switches
    // clicks on or off.
    val clickable = areSubtitlesEnabled.value

    // Keyed on the callback, code and url, so the click lambda survives recomposition and is
    // rebuilt only when what it sends changes.
    val onClick = remember(onSubSelected, code, url) {
        { onSubSelected(code to url) }
    }

    // alpha fades both colours alike; for example, 0.5 draws the chip at half opacity.
    val bgColor = if (selected) brand600.copy(alpha = alpha)
    else gray600.copy(alpha = alpha)

    val textColor = if (selected) dialogSecondaryColor.copy(alpha = alpha)
    else dialogPrimaryColor.copy(alpha = alpha)

    Box(
        modifier = Modifier
            .height(44.dp)
            .wrapContentWidth()
            .clickable(enabled = clickable, onClick = onClick)
            .background(bgColor, RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        AutoText(
            label,
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
