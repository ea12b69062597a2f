/*
 * Shows a list of strings as small pill-shaped labels inside an enclosing flow row. Each label is
 * one line of medium-weight 12 sp text on a rounded, faintly tinted box. Because it extends
 * FlowRowScope, it can only be called from a FlowRow content lambda, where each chip is one flow
 * item and the row decides where lines wrap.
 */
package com.ralvofen.kinolenta.ui.components.collections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvofen.kinolenta.ui.PreviewColors
import com.ralvofen.kinolenta.ui.components.AutoText

@Composable
private fun FlowRowScope.CarouselChips(chips: List<String>) {
    // An empty list produces no chips but still produces the trailing spacer.
    chips.forEach { text ->
        Box(
            modifier = Modifier
                .background(
                    PreviewColors.textPrimary.copy(alpha = 0.15f),
                    RoundedCornerShape(6.dp)
                )
                .padding(horizontal = 10.dp, vertical = 4.dp),
            contentAlignment = Alignment.TopStart
        ) {
            AutoText(
                text = text,
                color = PreviewColors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
        }
    }
    // The spacer is one more flow item after the last chip: zero wide and 8 dp tall.
    Spacer(Modifier.height(8.dp))
}
