/*
 * Two stateless sections that screens show in place of their content: a failed load with a retry
 * button, and a centred spinner. Both take the caller's modifier for size and position. Retrying
 * is left wholly to the caller through onRetryButtonClicked.
 */
package com.ralvofen.kinolenta.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.components.BrandButton
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.textPrimary
import com.ralvofen.kinolenta.ui.theme.textSecondary

/** A failed load: what went wrong and a button to try again. */
@Composable
fun ErrorSection(
    modifier: Modifier = Modifier,
    title: String,
    text: String,
    buttonTitle: String,
    backgroundColor: Color,
    onRetryButtonClicked: () -> Unit,
) {
    // Background comes before padding, so the colour also fills the 24 dp padded border; the 12 dp
    // spacing sits between the title, the text and the button.
    Column(
        modifier = modifier
            .background(backgroundColor)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // No maxLines: the title wraps, and it shrinks only if the caller's modifier leaves too
        // little height.
        AutoText(text = title, color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        AutoText(text = text, color = textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
        // The retry callback goes to the brand button unchanged.
        BrandButton(text = buttonTitle, onClick = onRetryButtonClicked)
    }
}

/**
 * A brand-coloured spinner centred in the area the caller's modifier gives; with the default
 * modifier the Box just wraps the spinner.
 */
@Composable
fun LoadingSection(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = brand600)
    }
}
