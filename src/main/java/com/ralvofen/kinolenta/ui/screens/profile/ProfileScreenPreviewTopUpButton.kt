/*
 * Shows the localized top-up balance string as AutoText in the primary text color at 14 sp.
 */
package com.ralvofen.kinolenta.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.theme.textPrimary

/**
 * The RowScope receiver means this can only be called from inside a Row's content lambda.
 */
@Composable
private fun RowScope.ProfileScreenPreviewTopUpButton() {
    AutoText(
        text = stringResource(R.string.profile_top_up_balance),
        color = textPrimary,
        fontSize = 14.sp,

        )
}
