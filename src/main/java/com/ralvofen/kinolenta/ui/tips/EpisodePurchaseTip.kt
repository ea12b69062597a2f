/*
 * Shows a short notice about a locked episode in a rounded, brand-coloured box with a close cross
 * at the end. The caller supplies both the text and what closing does.
 */
package com.ralvofen.kinolenta.ui.tips

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.iconPrimary
import com.ralvofen.kinolenta.ui.theme.textPrimary

/** Why a locked episode cannot be picked, with a cross to close it. */
@Composable
fun EpisodePurchaseTip(text: String, onClose: () -> Unit, modifier: Modifier = Modifier) {
    // The background is drawn before the 12 dp padding, so the colour fills the padding too.
    Row(
        modifier = modifier
            .background(brand600, RoundedCornerShape(10.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets long text wrap while keeping the cross at the right edge.
        AutoText(text = text, modifier = Modifier.weight(1f), color = textPrimary, fontSize = 13.sp)
        // The 24 dp box includes the clickable 4 dp inset, so the icon itself draws at 16 dp; it
        // carries no content description.
        Image(
            painter = painterResource(R.drawable.ic_dialog_close),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .clickable(onClick = onClose)
                .padding(4.dp),
            colorFilter = ColorFilter.tint(iconPrimary),
        )
    }
}
