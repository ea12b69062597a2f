/*
 * Builds the mini app's navigation graph and connects each screen's callbacks to routes. Most
 * moves into episode details go through miniAppNavigateSingleTopWithSource, which stores a
 * StartWatchEvent.Source under "start_watch_source" on the new back stack entry. The content
 * details and episodes destinations read that source back and use Main when it is absent. Leaving
 * episodes details can set "from_last_episode" on the Feed entry, which FeedScreen reads and
 * clears through onLastEpisodeHandled. Tab switches and TV are handed to the caller's callbacks,
 * and onGraphSet runs once after the NavHost first composes.
 */
package com.ralvofen.kinolenta.miniapp

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.domain.models.ExternalSubscriptionData
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.ui.screens.Screen
import com.ralvofen.kinolenta.ui.screens.bookmarks.BookmarksScreen
import com.ralvofen.kinolenta.ui.screens.content.CollectionContentScreen
import com.ralvofen.kinolenta.ui.screens.episodes.EpisodesScreen
import com.ralvofen.kinolenta.ui.screens.episodes.EpisodesViewModel
import com.ralvofen.kinolenta.ui.screens.feed.FeedScreen
import com.ralvofen.kinolenta.ui.screens.genre.GenreContentScreen
import com.ralvofen.kinolenta.ui.screens.main.MainScreen
import com.ralvofen.kinolenta.ui.screens.search.SearchScreen

/**
 * Navigation graph of the mini app.
 *
 * - Includes main, feed, bookmarks, search, content details, episodes and genre screens
 * - The TV tab calls [openTv] instead of showing a screen
 */
@Composable
fun MiniAppNavigation(
    navController: NavHostController,
    externalSubscription: State<ExternalSubscriptionData>,
    externalBillingRefreshTrigger: State<Int>,
    openExternalBilling: (tileId: Int, onSubscribed: () -> Unit) -> Unit,
    openTv: () -> Unit,
    /** Current tab — used to pick the starting destination. */
    tab: MiniAppTab,
    /** Called once the nav graph has been set. */
    onGraphSet: () -> Unit,
    /** Called when a screen requests switching to another tab. */
    onSwitchTab: (MiniAppTab) -> Unit,
) {
    // The start destination is the current tab's route, so tab.route has to match one of the
    // routes registered in this graph, such as MiniAppTab.TV.route below.
    NavHost(navController = navController, startDestination = tab.route) {
        // region Main
        composable(Screen.MainScreen.route) {
            // Both episode callbacks drop their second argument and pass the screen's own source
            // along. Collections open through miniAppNavigateSingleTop, which stores no source, so
            // that destination falls back to Main.
            MainScreen(
                onCollectionNavigateSingle = { title, id, isCarousel, isHistory ->
                    navController.miniAppNavigateSingleTop(
                        Screen.CollectionContentScreen.createRoute(id, title, isCarousel, isHistory),
                    )
                },
                onOpenEpisodeDetails = { id, _, source ->
                    navController.miniAppNavigateSingleTopWithSource(
                        Screen.EpisodesScreen.createRoute(id), source,
                    )
                },
                onOpenEpisodeDetailsWithNumber = { titleId, _, episodeNumber, source ->
                    navController.miniAppNavigateSingleTopWithSource(
                        Screen.EpisodesScreen.createRoute(titleId, episodeNumber = episodeNumber), source,
                    )
                },
                onSearchClick = { query -> navController.miniAppNavigateSingleTop(Screen.SearchScreen.createRoute(query)) },
                onFeedClick = { onSwitchTab(MiniAppTab.FEED) },
            )
        }
        // endregion

        // region Feed
        composable(Screen.FeedScreen.route) { backStackEntry ->
            FeedScreen(
                onEpisodeClick = { titleId, episodeNumber, showEpisodes ->
                    navController.miniAppNavigateSingleTopWithSource(
                        Screen.EpisodesScreen.createRoute(titleId, showEpisodes, episodeNumber),
                        StartWatchEvent.Source.Feed,
                    )
                },
                onSearchClick = { navController.miniAppNavigateSingleTop(Screen.SearchScreen.createRoute("")) },
                fromLastEpisode = backStackEntry.savedStateHandle.get<Boolean>("from_last_episode") ?: false,
                onLastEpisodeHandled = { backStackEntry.savedStateHandle.remove<Boolean>("from_last_episode") },
            )
        }
        // endregion

        // region Bookmarks
        composable(Screen.BookmarksScreen.route) {
            // The episode number from bookmarks goes into the route, so details can open at that
            // episode.
            BookmarksScreen(
                openTitleDetails = { titleData, source, episodeNumber ->
                    navController.miniAppNavigateSingleTopWithSource(
                        Screen.EpisodesScreen.createRoute(titleData.id, episodeNumber = episodeNumber), source,
                    )
                },
                openFeed = { onSwitchTab(MiniAppTab.FEED) },
            )
        }
        // endregion

        // region TV
        composable(MiniAppTab.TV.route) { LaunchedEffect(Unit) { openTv() } }
        // endregion

        // region Search
        composable(
            route = "search_screen/{query}",
            arguments = listOf(
                navArgument("query") { type = NavType.StringType; defaultValue = "" },
            ),
        ) { backStackEntry ->
            SearchScreen(
                query = backStackEntry.arguments?.getString("query") ?: "",
                onClose = { navController.miniAppSafePop() },
                onOpenEpisodeDetails = { titleId, _ ->
                    navController.miniAppNavigateSingleTopWithSource(
                        Screen.EpisodesScreen.createRoute(titleId), StartWatchEvent.Source.Search,
                    )
                },
                onGenreClick = { genreData ->
                    navController.miniAppNavigateSingleTop(Screen.GenreContentScreen.createRoute(genreData))
                },
            )
        }
        // endregion

        // region Content details
        composable(
            route = "content_details/{collectionId}/{title}/{is_carousel}/{isHistory}",
            arguments = listOf(
                navArgument("collectionId") { type = NavType.IntType; defaultValue = -1 },
                navArgument("title") { type = NavType.StringType; defaultValue = "" },
                navArgument("is_carousel") { type = NavType.BoolType; defaultValue = false },
                navArgument("isHistory") { type = NavType.BoolType; defaultValue = false },
            ),
        ) { backStackEntry ->
            val collectionId = backStackEntry.arguments?.getInt("collectionId") ?: -1
            // This is present only when the entry was opened with
            // miniAppNavigateSingleTopWithSource. Otherwise it is Main.
            val source = backStackEntry.savedStateHandle.get<StartWatchEvent.Source>("start_watch_source") ?: StartWatchEvent.Source.Main
            val isHistory = backStackEntry.arguments?.getBoolean("isHistory") ?: false
            // Uri.decode turns percent escapes in the route segment back into characters. A title
            // with no escapes passes through unchanged.
            val title = Uri.decode(backStackEntry.arguments?.getString("title") ?: "")
            val isCarousel = backStackEntry.arguments?.getBoolean("is_carousel") ?: false
            CollectionContentScreen(
                collectionTitle = title,
                collectionId = collectionId,
                onBackClicked = { navController.miniAppSafePop() },
                source = source,
                isCarousel = isCarousel,
                isHistory = isHistory,
                openEpisode = { titleId, _, contentSource ->
                    navController.miniAppNavigateSingleTopWithSource(
                        Screen.EpisodesScreen.createRoute(titleId), contentSource,
                    )
                },
                openLastEpisode = { titleId, _, episodeNumber, contentSource ->
                    navController.miniAppNavigateSingleTopWithSource(
                        Screen.EpisodesScreen.createRoute(titleId, episodeNumber = episodeNumber), contentSource,
                    )
                },
            )
        }
        // endregion

        // region Episodes / Title details
        composable(
            route = "episodes/{contentId}/{show_episodes}/{episode_number}",
            arguments = listOf(
                navArgument("contentId") { type = NavType.IntType; defaultValue = -1 },
                navArgument("show_episodes") { type = NavType.BoolType; defaultValue = false },
                navArgument("episode_number") { type = NavType.IntType; defaultValue = -1 },
            ),
        ) { backStackEntry ->
            val contentId = backStackEntry.arguments?.getInt("contentId") ?: -1
            // The show_episodes argument is honoured only the first time this entry is composed
            val showEpisodesArg = remember(backStackEntry) {
                // The flag is kept in the entry's savedStateHandle, so it outlives this remember.
                // When the user returns to this entry, the block runs again and reads true.
                val wasUsed = backStackEntry.savedStateHandle.get<Boolean>("show_episodes_consumed") == true
                backStackEntry.savedStateHandle["show_episodes_consumed"] = true
                // Trace with show_episodes=true: on the first composition wasUsed is false and the
                // result is true. On a later re-entry wasUsed is true and the result is false, so
                // the episode list is not forced open again.
                !wasUsed && (backStackEntry.arguments?.getBoolean("show_episodes") == true)
            }
            // Main is the fallback when no source was stored for this entry.
            val source = backStackEntry.savedStateHandle.get<StartWatchEvent.Source>("start_watch_source")
                ?: StartWatchEvent.Source.Main

            // hiltViewModel resolves against the current back stack entry, so each episodes entry
            // gets its own view model.
            val viewModel: EpisodesViewModel = hiltViewModel()

            // The effect restarts whenever the trigger value changes. The starting value 0 skips
            // the refresh, while a change to 1 or higher reloads content after external billing.
            LaunchedEffect(externalBillingRefreshTrigger.value) {
                if (externalBillingRefreshTrigger.value > 0) viewModel.refreshContentAfterExternalBilling()
            }

            // Reading the State here makes this destination recompose when the subscription data
            // changes.
            val episodesExternalSubscription = externalSubscription.value

            // This back path depends on where the screen was opened from, while onBack below
            // always does a plain pop.
            val onBackWithSource: () -> Unit = {
                when (source) {
                    StartWatchEvent.Source.Search -> {
                        // popBackStack returns false when MainScreen is not on the back stack.
                        // Only in that case is Feed marked and popped to instead.
                        if (!navController.popBackStack(Screen.MainScreen.route, inclusive = false)) {
                            // The flag is written before the pop, so FeedScreen reads true when it
                            // composes again.
                            saveStateBoolean(navController, Screen.FeedScreen.route, "from_last_episode")
                            navController.popBackStack(Screen.FeedScreen.route, inclusive = false)
                        }
                    }
                    StartWatchEvent.Source.Feed -> {
                        // When opened from Feed, the Feed entry is marked before the pop, for the
                        // same reason as in the Search branch.
                        saveStateBoolean(navController, Screen.FeedScreen.route, "from_last_episode")
                        navController.miniAppSafePop()
                    }
                    else -> navController.miniAppSafePop()
                }
            }

            // A genre tap reopens episodes for the given title with show_episodes false, tagging
            // the start with the genre's name and id.
            EpisodesScreen(
                contentId = contentId,
                viewModel = viewModel,
                showEpisodesScreen = showEpisodesArg,
                startWatchSource = source,
                openSubscriptionScreen = {},
                onBack = { navController.miniAppSafePop() },
                onGenreClick = { titleId, _, genreName, genreId ->
                    navController.miniAppNavigateSingleTopWithSource(
                        Screen.EpisodesScreen.createRoute(titleId, false),
                        StartWatchEvent.Source.Genre(genreName, genreId),
                    )
                },
                onBackWithSource = onBackWithSource,
                onNavigateToPayment = {},
                openExternalBilling = openExternalBilling,
                externalSubscription = episodesExternalSubscription,
                showParentControlsOnDisable = true,
            )
        }
        // endregion

        // region Genre
        composable(
            Screen.GenreContentScreen.route,
            arguments = listOf(
                navArgument("genre_id") { type = NavType.IntType },
                navArgument("genre_title") { type = NavType.StringType },
            ),
        ) { backStackEntry ->
            val genreId = backStackEntry.arguments?.getInt("genre_id")
            // These values come from the back stack arguments, so either one can be null.
            val genreTitle = backStackEntry.arguments?.getString("genre_title")
            // If either the id or the title is missing, genreData is null. Then onContentClick
            // below does nothing.
            val genreData = if (genreId != null && genreTitle != null) GenreData(genreId, genreTitle) else null
            GenreContentScreen(
                genre = genreData,
                onBack = { navController.miniAppSafePop() },
                onContentClick = { _, titleId, _ ->
                    genreData?.let {
                        // The genre source reuses this destination's own id and title, not values
                        // passed by the clicked item.
                        navController.miniAppNavigateSingleTopWithSource(
                            Screen.EpisodesScreen.createRoute(titleId),
                            StartWatchEvent.Source.Genre(it.title, it.id),
                        )
                    }
                },
            )
        }
        // endregion
    }

    // LaunchedEffect(Unit) runs once while this composable stays in composition, after the NavHost
    // above has been composed.
    LaunchedEffect(Unit) { onGraphSet() }
}

// region Navigation helpers
/** NavHostController helper to pop the back stack without throwing IllegalStateException */
fun NavHostController.miniAppSafePop(): Boolean = try {
    // This returns false when there is nothing to pop, as well as when the pop throws.
    popBackStack()
} catch (_: IllegalStateException) {
    false
}

/**
 * Navigates only when the route is not already showing or stored. Otherwise it does nothing.
 */
fun NavHostController.miniAppNavigateSingleTop(route: String) {
    // If the same route is already on top, nothing happens.
    if (currentBackStackEntry?.destination?.route == route) return
    try {
        // getBackStackEntry throws IllegalArgumentException when no entry has this route. A found
        // entry whose destination route equals the string stops navigation, even when that entry
        // sits deeper in the stack.
        if (getBackStackEntry(route).destination.route == route) return
    } catch (_: IllegalArgumentException) { /* missing backstack entry, proceed */ }
    // launchSingleTop reuses the top entry when it already has this destination instead of
    // stacking a copy.
    navigate(route) { launchSingleTop = true }
}

fun NavHostController.miniAppNavigateSingleTopWithSource(
    route: String,
    source: StartWatchEvent.Source,
) {
    // Unlike miniAppNavigateSingleTop, this has no guard against routes that already exist, and it
    // always calls navigate.
    navigate(route) { launchSingleTop = true }
    // The source is written after navigate, so it lands on the entry that is now current, meaning
    // the new destination. If launchSingleTop reused the top entry, the new source overwrites the
    // old one there.
    currentBackStackEntry?.savedStateHandle?.set("start_watch_source", source)
}

/**
 * Sets key to true on the back stack entry for the given route, so that screen can react when it
 * is shown again.
 */
private fun saveStateBoolean(
    navController: NavHostController,
    backStackEntryScreen: String,
    key: String,
) {
    // getBackStackEntry throws when the route is not on the back stack. In that case nothing is
    // written, and the exception is only printed.
    try {
        navController.getBackStackEntry(backStackEntryScreen)
            .savedStateHandle
            .set(key, true)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
// endregion
