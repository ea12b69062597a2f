/*
 * Three small stateless pieces in the brand's look: a filled main button, a header with a back
 * arrow and a centred title, and a genre chip. Each passes its tap to a callback. Their labels go
 * through AutoText on a single line, so a long label shrinks before it is clipped or cut with an
 * ellipsis.
 */
package com.ralvofen.kinolenta.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.gray600
import com.ralvofen.kinolenta.ui.theme.iconPrimary
import com.ralvofen.kinolenta.ui.theme.textPrimary

/** The brand's main button. */
@Composable
fun BrandButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    textColor: Color = textPrimary,
) {
    // Clip comes before background and clickable, so the fill and the ripple keep to the rounded
    // corners; padding comes last, so the whole padded area takes taps.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(brand600)
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp, horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // One line: a long label shrinks to 70 % and is clipped beyond that.
        AutoText(text = text, color = textColor, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** A screen's header: back arrow and title. */
@Composable
fun BackHeader(title: String, onBackClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Padding comes after clickable, so the whole 32 dp box takes taps while the icon draws
        // inside 4 dp; with a null contentDescription, accessibility services get no label for it.
        Image(
            painter = painterResource(R.drawable.ic_arrow_back),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .clickable(onClick = onBackClick)
                .padding(4.dp),
            colorFilter = ColorFilter.tint(iconPrimary),
        )
        // The weight takes the space between the arrow and the spacer; a long title shrinks first,
        // then ends in an ellipsis.
        AutoText(
            text = title,
            modifier = Modifier.weight(1f),
            color = textPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // As wide as the arrow, so the title is centred on the whole row rather than on the space
        // right of the arrow.
        Spacer(Modifier.size(32.dp))
    }
}

/** A genre's chip. */
@Composable
fun TagChip(
    modifier: Modifier = Modifier,
    tag: GenreData,
    onTagClicked: (GenreData) -> Unit,
    horizontalPadding: Dp = 8.dp,
    textSize: TextUnit = 12.sp,
) {
    // Only horizontal padding: the chip's height comes from its text or from the caller's
    // modifier.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(gray600)
            .clickable { onTagClicked(tag) }
            .padding(horizontal = horizontalPadding),
        contentAlignment = Alignment.Center,
    ) {
        // One line, shrinking before it is clipped.
        AutoText(text = tag.title, color = textPrimary, fontSize = textSize, maxLines = 1)
    }
}
