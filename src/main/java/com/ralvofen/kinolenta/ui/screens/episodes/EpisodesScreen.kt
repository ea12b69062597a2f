/*
 * Hosts the episodes screen, showing EpisodesViewModel's loading, error or data state. The data
 * state is a vertical pager of episode pages, with dialogs, a tip and snackbars drawn above it.
 * One-shot events from the ViewModel are collected and passed to handleEpisodesUiEvent together
 * with the dialog flags. The pager and the ViewModel stay in step in both directions: a settled
 * page is reported through onVideoChanged, and a change of the state's index scrolls the pager.
 * Players come from one pool that is released when the screen leaves composition. A second
 * overload maps a fragment's parameter set onto the first one.
 */
package com.ralvofen.kinolenta.ui.screens.episodes

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.analytics.WatchSourceDictionary
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.domain.models.ExternalSubscriptionData
import com.ralvofen.kinolenta.ui.common.ErrorSection
import com.ralvofen.kinolenta.ui.common.LoadingSection
import com.ralvofen.kinolenta.ui.components.dialogs.SubscriptionOnlyTitlesDialog
import com.ralvofen.kinolenta.ui.components.dialogs.episodes.EpisodesDialog
import com.ralvofen.kinolenta.ui.components.dialogs.episodes.EpisodesDialogViewModel
import com.ralvofen.kinolenta.ui.components.snackbars.SnackBarManager
import com.ralvofen.kinolenta.ui.player.PlayerPool
import com.ralvofen.kinolenta.ui.theme.backgroundQuaternary
import com.ralvofen.kinolenta.ui.tips.EpisodePurchaseTip

/**
 * A title's episodes, one a page of a vertical pager, each with its player and controls; the
 * episode list (with its locks), the offers of a locked episode and the snackbars over them.
 * [openExternalBilling]: the host's offer for an episode the coins do not pay for, with what to do
 * when the user declines (an ad session); without one, the mini app's own offer.
 * [showParentControlsOnDisable]: the controls show from the start, not only after a tap.
 */
@Composable
fun EpisodesScreen(
    contentId: Int,
    viewModel: EpisodesViewModel,
    showEpisodesScreen: Boolean,
    startWatchSource: StartWatchEvent.Source,
    openSubscriptionScreen: () -> Unit,
    onBack: () -> Unit,
    onGenreClick: (titleId: Int, title: String, genreName: String, genreId: Int) -> Unit,
    onBackWithSource: () -> Unit,
    onNavigateToPayment: () -> Unit,
    openExternalBilling: ((itemId: Int, onFallback: () -> Unit) -> Unit)?,
    externalSubscription: ExternalSubscriptionData,
    showParentControlsOnDisable: Boolean,
) {
    // Obtained from the nearest ViewModel store owner; it is a different object from the episodes
    // ViewModel passed in.
    val episodesDialogViewModel: EpisodesDialogViewModel = hiltViewModel()
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Walks through ContextWrappers to find the Activity, which the ad session needs. It throws if
    // there is no Activity.
    val activity = remember(context) { context.findActivity() }
    val lifecycleOwner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // This is only the initial value. A later change of showEpisodesScreen does not reopen the
    // list.
    val showEpisodesDialog = remember { mutableStateOf(showEpisodesScreen) }
    // Non-null while the offer dialog is shown. The event carries the episode id that the ad
    // session needs.
    val showPurchaseOfferDialog = remember { mutableStateOf<EpisodesUiEvent.InsufficientBalance?>(null) }
    val showYookassaDialog = remember { mutableStateOf<EpisodesUiEvent.ShowYookassaDialog?>(null) }
    val showSubscriptionsOnlyCaseDialog = remember { mutableStateOf(false) }
    val showAdsUnlockError = remember { mutableStateOf(false) }
    val showTip = remember { mutableStateOf(false) }
    // The same instance is passed to every page, so the overlay stays shown or hidden as the user
    // pages.
    val showControls = remember { mutableStateOf(showParentControlsOnDisable) }
    val isUserInteractingWithSlider = remember { mutableStateOf(false) }
    val showSettingsDialog = remember { mutableStateOf(false) }
    val isSharing = remember { mutableStateOf(false) }
    val controlsTopPanelHeight = remember { mutableIntStateOf(0) }
    // Held as state so that picking an episode in the list can set it back to the source the
    // screen opened with.
    val startWatchSourceState = remember { mutableStateOf(startWatchSource) }
    val watchSourceDictionary = remember { WatchSourceDictionary() }
    // One pool for the whole screen, built with the first context and released in the
    // DisposableEffect below.
    val playerPool = remember { PlayerPool(context) }
    // Wraps the host billing so a null item id falls back to this title: billing(null, f) calls
    // open(contentId, f), while billing(7, f) calls open(7, f). The result is null when there is
    // no host billing.
    val billing = openExternalBilling?.let { open -> { itemId: Int?, onFallback: () -> Unit -> open(itemId ?: contentId, onFallback) } }

    // Releases every pooled player when the screen leaves composition.
    DisposableEffect(playerPool) { onDispose { playerPool.releaseAll() } }
    // Runs again for each new contentId. load itself skips a title that is already shown.
    LaunchedEffect(contentId) { viewModel.load(contentId) }
    LaunchedEffect(externalSubscription) { viewModel.setExternalSubscription(externalSubscription) }
    // Shows the app-wide messages one after another, because showSnackbar suspends until the
    // current one is dismissed.
    LaunchedEffect(Unit) { SnackBarManager.messages.collect { snackbarHostState.showSnackbar(it) } }
    // Keyed on the ViewModel, so a new instance restarts the collection. receiveAsFlow hands each
    // event to a single collector.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            handleEpisodesUiEvent(
                event, billing, lifecycleOwner, context, showEpisodesDialog, viewModel, activity,
                showPurchaseOfferDialog, showYookassaDialog, showSubscriptionsOnlyCaseDialog, showAdsUnlockError,
            )
        }
    }
    // Intercepts system back for the whole screen and sends it to onBack.
    BackHandler(onBack = onBack)

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        when (val state = uiState.value) {
            EpisodesUiState.Loading -> LoadingSection(Modifier.fillMaxSize())
            EpisodesUiState.Error -> ErrorSection(
                modifier = Modifier.fillMaxWidth().align(Alignment.Center),
                title = stringResource(R.string.error_title),
                text = stringResource(R.string.error_text),
                buttonTitle = stringResource(R.string.error_retry_button_title),
                backgroundColor = backgroundQuaternary,
                onRetryButtonClicked = { viewModel.load(contentId) },
            )
            is EpisodesUiState.Data -> {
                // The page count lambda reads the current list size, so the pager follows reloaded
                // episodes. initialPage applies only when the state is first created.
                val pagerState = rememberPagerState(initialPage = state.currentIndex) { state.videos.size }
                // When the ViewModel moves the index, for example after an episode is picked in
                // the list, the pager jumps there without animation. The check skips the scroll
                // when the pager is already on that page.
                LaunchedEffect(state.currentIndex) {
                    if (pagerState.currentPage != state.currentIndex) pagerState.scrollToPage(state.currentIndex)
                }
                // Each settle reports the page to the ViewModel. For a locked episode that also
                // starts an unlock, even when the index did not change.
                LaunchedEffect(pagerState.settledPage) { viewModel.onVideoChanged(pagerState.settledPage) }
                // Pages are keyed by episode id, so a page keeps its composition when its episode
                // object is swapped after an unlock.
                VerticalPager(state = pagerState, modifier = Modifier.fillMaxSize(), key = { state.videos[it].id }) { page ->
                    EpisodesScreenPage(
                        page = page,
                        currentState = state,
                        viewModel = viewModel,
                        pagerState = pagerState,
                        titleId = contentId,
                        playerPool = playerPool,
                        onDismissSnackBar = { snackbarHostState.currentSnackbarData?.dismiss() },
                        onLastEpisodeWatched = onBackWithSource,
                        subscriptionType = externalSubscription,
                        watchTimeSourceDictionary = watchSourceDictionary,
                        context = context,
                        uiState = uiState,
                        startWatchSource = startWatchSourceState,
                        onBackPressed = onBack,
                        showEpisodesDialog = showEpisodesDialog,
                        coroutineScope = coroutineScope,
                        foreignServiceData = viewModel.foreignServiceData,
                        showLikeButton = true,
                        showFavoriteButton = true,
                        showControls = showControls,
                        isUserInteractingWithSlider = isUserInteractingWithSlider,
                        showSettingsDialog = showSettingsDialog,
                        isSharing = isSharing,
                        controlsTopPanelHeight = controlsTopPanelHeight,
                    )
                }
                if (showEpisodesDialog.value) {
                    EpisodesDialog(
                        viewModel = episodesDialogViewModel,
                        serialTitle = state.serialTitle,
                        titleGenres = state.titleData.genres,
                        description = state.titleData.description,
                        episodesCount = state.countEpisodes,
                        paidEpisodesCount = state.titleData.paidEpisodesCount,
                        availableEpisodesCount = state.titleData.availableEpisodesCount,
                        currentIndex = state.currentIndex,
                        hasSubscription = state.hasSubscription,
                        hasTrailer = state.titleData.hasTrailer,
                        onEpisodeSelected = { number ->
                            val index = state.videos.indexOfFirst { it.episodeNumber == number }
                            if (index >= 0) {
                                // Picking from the list restores the opening watch source before
                                // moving. An episode number that is not in the loaded list does
                                // nothing.
                                startWatchSourceState.value = startWatchSource
                                // This changes the state's index, which the LaunchedEffect above
                                // turns into a pager scroll.
                                viewModel.onVideoChanged(index)
                            }
                        },
                        onShowTip = { showTip.value = true },
                        onTitleClicked = { titleId, title, genreName, genreId ->
                            showEpisodesDialog.value = false
                            onGenreClick(titleId, title, genreName, genreId)
                        },
                        onDismissRequest = { showEpisodesDialog.value = false },
                    )
                }
                // The subscriptions are collected only while this dialog shows. unlock fills them
                // before it emits the event that opens the dialog.
                if (showSubscriptionsOnlyCaseDialog.value) {
                    SubscriptionOnlyTitlesDialog(
                        titlesFlow = viewModel.subscriptionOnlyTitles,
                        subscriptions = viewModel.subscriptions.collectAsState().value,
                        onSubscriptionClick = { openSubscriptionScreen() },
                        onClose = { showSubscriptionsOnlyCaseDialog.value = false },
                    )
                }
            }
        }
        // Placed outside the when, so the offer can show over any state. Each button clears the
        // state before it acts.
        showPurchaseOfferDialog.value?.let { event ->
            PurchaseOfferDialog(
                showPurchaseOfferDialog,
                onWatchAd = { viewModel.startAdSession(event.episodeId, activity, lifecycleOwner.lifecycle) },
                onTopUp = onNavigateToPayment,
            )
        }
        // Shown whenever any step of an ad session fails.
        if (showAdsUnlockError.value) {
            AlertDialog(
                onDismissRequest = { showAdsUnlockError.value = false },
                confirmButton = { TextButton(onClick = { showAdsUnlockError.value = false }) { Text(stringResource(R.string.dialog_ok)) } },
                text = { Text(stringResource(R.string.ads_unlock_error)) },
            )
        }
        if (showTip.value) {
            EpisodePurchaseTip(
                text = stringResource(R.string.episodes_dialog_tip),
                onClose = { showTip.value = false },
                modifier = Modifier.align(Alignment.TopCenter).padding(16.dp),
            )
        }
        // Composed last in the Box, so snackbars draw above the pager and the tip.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
}

/** The mini app's offer for an episode the coins do not pay for: an ad, or coins. */
@Composable
private fun PurchaseOfferDialog(state: MutableState<EpisodesUiEvent.InsufficientBalance?>, onWatchAd: () -> Unit, onTopUp: () -> Unit) {
    // Every path, dismissal included, sets the state to null first, and that is what closes the
    // dialog.
    AlertDialog(
        onDismissRequest = { state.value = null },
        title = { Text(stringResource(R.string.purchase_offer_title)) },
        text = { Text(stringResource(R.string.purchase_offer_text)) },
        confirmButton = {
            TextButton(onClick = {
                state.value = null
                onWatchAd()
            }) { Text(stringResource(R.string.purchase_offer_watch_ad)) }
        },
        dismissButton = {
            TextButton(onClick = {
                state.value = null
                onTopUp()
            }) { Text(stringResource(R.string.profile_top_up_balance)) }
        },
    )
}

/** Resets the marking's "shown" flag (it shows again next time) and hides the snackbar in sight. */
internal fun handleMarkingSnackBarReset(viewModel: EpisodesViewModel, onDismissSnackBar: () -> Unit) {
    // The flag reset runs asynchronously in the ViewModel's scope, while the snackbar is hidden at
    // once.
    viewModel.resetMarkingSnackBar()
    onDismissSnackBar()
}

/**
 * Unwraps ContextWrappers until it reaches an Activity. A context chain with no Activity ends in
 * error(), which throws IllegalStateException.
 */
private tailrec fun Context.findActivity(): Activity = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> error("the episodes screen runs in an activity")
}

/**
 * The episodes screen in the form the app's own fragment shows it: back, the genre's titles, the
 * end of the last episode and the offer of an unaffordable episode (with the ad session to start
 * if the user declines) go to the fragment; a null subscription is none. The fragment's switches of
 * player, trailer, server, adult content and scrolling are not this screen's.
 */
@Composable
fun EpisodesScreen(
    contentId: Int,
    viewModel: EpisodesViewModel,
    isMainPage: Boolean,
    source: StartWatchEvent.Source,
    onNavigateToPlayer: () -> Unit,
    onNavigateBack: () -> Unit,
    onNavigateToEpisodes: (contentId: Int, title: String, genreName: String, genreId: Int) -> Unit,
    onLastEpisodeWatched: () -> Unit,
    onNavigateToTrailer: () -> Unit,
    isServer5: Boolean,
    isAvailableAdultContent: Boolean,
    onShowAd: (episodeContentId: Int, startAdSession: () -> Unit) -> Unit,
    externalSubscription: ExternalSubscriptionData?,
    isWatchable: Boolean,
    isScrollingActivated: Boolean,
) {
    // Maps the fragment's names onto the main screen. isMainPage opens the episode list at start,
    // and onShowAd becomes the host billing. Opening a subscription or payment does nothing here,
    // and the controls start visible.
    EpisodesScreen(
        contentId = contentId,
        viewModel = viewModel,
        showEpisodesScreen = isMainPage,
        startWatchSource = source,
        openSubscriptionScreen = {},
        onBack = onNavigateBack,
        onGenreClick = onNavigateToEpisodes,
        onBackWithSource = onLastEpisodeWatched,
        onNavigateToPayment = {},
        openExternalBilling = onShowAd,
        externalSubscription = externalSubscription ?: ExternalSubscriptionData.None,
        showParentControlsOnDisable = true,
    )
}
