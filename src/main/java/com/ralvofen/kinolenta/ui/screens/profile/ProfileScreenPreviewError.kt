package com.ralvofen.kinolenta.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController

@Composable
fun ProfileScreenPreviewError() {
    // Error is referenced without construction, so no sample data is built. The other arguments
    // match the logged-out preview.
    val state = ProfileUiState.Error

    val navController = rememberNavController()
    // Arguments follow the parameter order of ProfileScreenContent; every callback is a no-op.
    ProfileScreenContent(
        state,
        LocalContext.current,
        "1.0.0",
        "1",
        {},
        navController,
        {},
        {},
        {},
        {},
        {},
        {},
        {})
}
