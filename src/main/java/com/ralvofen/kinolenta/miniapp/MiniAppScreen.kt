/*
 * Hosts the mini app's navigation graph above a bar of its tabs and keeps the back stack in step
 * with state the host owns. The host writes the selected tab and a pending title id into
 * MutableState, and two effects turn them into navigation only after the graph reports through
 * onGraphSet that it exists. Tab taps and tab switches from inside the graph only write
 * selectedTab, so the first effect is the single place that moves between tabs. The highlighted
 * tab follows the current back stack route, not selectedTab.
 */
package com.ralvofen.kinolenta.miniapp

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.domain.models.ExternalSubscriptionData
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.screens.Screen
import com.ralvofen.kinolenta.ui.theme.backgroundQuaternary
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.gray800
import com.ralvofen.kinolenta.ui.theme.textSecondary

/**
 * The mini app in the host's screen: its navigation graph under a tab bar. The host picks the tab
 * ([selectedTab]), asks for a title to open ([pendingEpisodeId], cleared once opened), hands in its
 * own subscription (null: none) and a trigger that rises after a purchase through its billing.
 * An episode the user cannot afford goes to the host's offer ([onOpenSubscription]: the title and
 * what to do if the user declines); the TV tab closes the mini app.
 */
@Composable
fun MiniAppScreen(
    selectedTab: MutableState<MiniAppTab>,
    pendingEpisodeId: MutableState<Int?>,
    externalAuth: State<ExternalSubscriptionData?>,
    externalBillingRefreshTrigger: State<Int>,
    onOpenSubscription: (titleId: Int, startSession: () -> Unit) -> Unit,
    onClose: () -> Unit,
) {
    // Remembered, so the back stack survives recomposition.
    val navController = rememberNavController()
    // Maps the host's null to None, so the screens below always read a non-null value that still
    // follows the host's changes.
    val externalSubscription = remember { derivedStateOf { externalAuth.value ?: ExternalSubscriptionData.None } }
    // Stays false until MiniAppNavigation calls onGraphSet; until then both effects below do
    // nothing and the requests wait in their state.
    val graphSet = remember { mutableStateOf(false) }
    // Read as state, so the tab bar and the effects see route changes made by any screen.
    val currentEntry by navController.currentBackStackEntryAsState()

    Column(Modifier.fillMaxSize().background(backgroundQuaternary)) {
        // Takes all the height left above the tab bar.
        Box(Modifier.weight(1f)) {
            MiniAppNavigation(
                navController = navController,
                externalSubscription = externalSubscription,
                externalBillingRefreshTrigger = externalBillingRefreshTrigger,
                openExternalBilling = onOpenSubscription,
                openTv = onClose,
                tab = selectedTab.value,
                onGraphSet = { graphSet.value = true },
                onSwitchTab = { selectedTab.value = it },
            )
        }
        Row(Modifier.fillMaxWidth().background(gray800)) {
            // A tab is highlighted only when the current route equals its starting route, so on
            // any other screen, such as a title's episodes, no tab is highlighted.
            MiniAppTab.entries.forEach { tab ->
                val active = currentEntry?.destination?.route == tab.route
                // A tap only writes selectedTab; the effect below does the navigating, and tapping
                // the tab already selected changes no state, so nothing reruns.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { selectedTab.value = tab }
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // One line: a long tab name shrinks to fit before it is clipped.
                    AutoText(text = stringResource(tab.title), color = if (active) brand600 else textSecondary, fontSize = 12.sp, maxLines = 1)
                }
            }
        }
    }

    // Reruns when the tab or the graph's readiness changes; the route check skips navigation when
    // the stack already shows that tab's route.
    LaunchedEffect(selectedTab.value, graphSet.value) {
        if (graphSet.value && currentEntry?.destination?.route != selectedTab.value.route) {
            navController.navigate(selectedTab.value.route) {
                // Popping up to the graph's id, inclusive, leaves the tab's route as the only
                // entry, so switching tabs drops the previous tab's history.
                popUpTo(navController.graph.id) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    // Keyed on the id and on readiness: an id set before the graph exists is kept, then opened
    // once onGraphSet fires.
    LaunchedEffect(pendingEpisodeId.value, graphSet.value) {
        val titleId = pendingEpisodeId.value ?: return@LaunchedEffect
        if (!graphSet.value) return@LaunchedEffect
        // Opens the title's episodes with DeepLink as the start-watch source.
        navController.miniAppNavigateSingleTopWithSource(Screen.EpisodesScreen.createRoute(titleId), StartWatchEvent.Source.DeepLink)
        // Cleared only after navigating, so a later request, even with the same id, navigates
        // again; the same id written while still pending causes no second navigation.
        pendingEpisodeId.value = null
    }
}
