/*
 * Draws a section header row with a title at the start and an optional right arrow pushed to the
 * end edge, and the whole row responds to taps. CollectionTitle builds one clickable Row, and the
 * preview stacks the arrow and no-arrow versions so they can be compared.
 */
package com.ralvofen.kinolenta.ui.components.collections

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.theme.iconPrimary
import com.ralvofen.kinolenta.ui.theme.textPrimary

/**
 * Passing any modifier replaces the whole default chain, so a caller who wants full width and the
 * 16/20 dp padding must add them again.
 */
@Composable
fun CollectionTitle(
    title: String,
    withArrow: Boolean = true,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 20.dp),
    onClick: () -> Unit = { }
) {
    Row(
        modifier = modifier
            .clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // --- TITLE (AutoText) ---
        val style =
            MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)

        AutoText(
            text = title,
            color = textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            style = style
        )

        // The weighted spacer takes the width left over after the title and arrow, which keeps the
        // arrow at the end edge. With withArrow false it only fills empty space.
        Spacer(Modifier.weight(1f))

        // --- OPTIONAL ARROW ---
        if (withArrow) {
            // contentDescription is null, so accessibility services skip the arrow as decorative.
            // The tint repaints the drawable in iconPrimary.
            Image(
                painter = painterResource(R.drawable.ic_arrow_right),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(iconPrimary)
            )
        }
    }
}

@Preview
@Composable
fun CollectionTitlePreview() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Black),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each preview call keeps the default modifier, so both rows show the standard padding.
        CollectionTitle(
            title = "Лучшее",
            withArrow = true,
            onClick = {}
        )

        CollectionTitle(
            title = "Без кнопки",
            withArrow = false,
            onClick = {}
        )

    }
}
