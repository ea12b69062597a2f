/*
 * Renders the profile screen in its logged-out state using fixed sample data. It builds a
 * ProfileUiState.Data.UserIsNotLoggedIn from empty subscription lists, preview app info, a sample
 * user and a balance of 100. It then passes that state to ProfileScreenContent with fixed version
 * strings, a remembered navigation controller and no-op callbacks.
 */
package com.ralvofen.kinolenta.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController

import com.ralvofen.kinolenta.domain.models.SubscriptionData
import com.ralvofen.kinolenta.domain.models.UserSubscriptionData
import com.ralvofen.kinolenta.domain.models.UserData

@Composable
fun ProfileScreenPreviewLoggedOut() {
    // Both subscription lists are empty and go into the state unchanged.
    val subscriptionData = listOf<SubscriptionData>()
    val userSubscriptionData = listOf<UserSubscriptionData>()
    val appInfoData = previewAppInfoData()
    val userData = UserData(
        dayUpdate = "123456789",
        isAuth = true,
        phone = 123456789,
        isBlocked = false,
        email = "",
    )
    val state = ProfileUiState.Data.UserIsNotLoggedIn(
        subscriptions = subscriptionData,
        userSubscriptions = userSubscriptionData,
        appInfoData = appInfoData,
        userData = userData,
        balance = 100
    )
    // rememberNavController keeps the same controller across recompositions, since
    // ProfileScreenContent expects a controller rather than a navigation callback.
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
