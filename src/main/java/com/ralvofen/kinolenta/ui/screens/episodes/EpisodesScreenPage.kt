/*
 * Renders one pager page of the episodes feed: it takes that page's video from the Data state,
 * runs a VideoPlayer that plays only while the page is current, and overlays EpisodeControls.
 * Player callbacks drive watch analytics: a start event stores its source in the shared dictionary
 * keyed by title and episode, and the watch-end event reads it back to add history and report
 * watch time. When an episode ends, playback moves to the next page or, on the last episode, hands
 * off to onLastEpisodeWatched.
 */
package com.ralvofen.kinolenta.ui.screens.episodes

import android.content.Context
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.ralvofen.kinolenta.analytics.WatchSourceDictionary
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.analytics.constants.WatchTimeEvent
import com.ralvofen.kinolenta.domain.models.ExternalSubscriptionData
import com.ralvofen.kinolenta.domain.models.ForeignServiceData
import com.ralvofen.kinolenta.ui.player.PlayerPool
import com.ralvofen.kinolenta.ui.player.PlayerVariant
import com.ralvofen.kinolenta.ui.player.VideoPlayer
import com.ralvofen.kinolenta.ui.player.analytics.PlayerEvent
import com.ralvofen.kinolenta.ui.utils.currentSystemVolume
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun PagerScope.EpisodesScreenPage(
    page: Int,
    currentState: EpisodesUiState,
    viewModel: EpisodesViewModel,
    pagerState: PagerState,
    titleId: Int,
    playerPool: PlayerPool,
    onDismissSnackBar: () -> Unit,
    onLastEpisodeWatched: () -> Unit,
    subscriptionType: ExternalSubscriptionData,
    watchTimeSourceDictionary: WatchSourceDictionary,
    context: Context,
    uiState: State<EpisodesUiState>,
    startWatchSource: MutableState<StartWatchEvent.Source>,
    onBackPressed: () -> Unit,
    showEpisodesDialog: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    foreignServiceData: ForeignServiceData,
    showLikeButton: Boolean,
    showFavoriteButton: Boolean,
    showControls: MutableState<Boolean>,
    isUserInteractingWithSlider: MutableState<Boolean>,
    showSettingsDialog: MutableState<Boolean>,
    isSharing: MutableState<Boolean>,
    controlsTopPanelHeight: MutableIntState,
) {
    // Assumes currentState is Data and page is a valid index into videos; another state throws
    // ClassCastException and an out-of-range page throws IndexOutOfBoundsException.
    val data = (currentState as EpisodesUiState.Data).videos[page]
    // Has no key, so it keeps the value from this slot's first composition; later changes to
    // data.isLiked do not reset it, and it is handed to EpisodeControls as mutable state.
    val isLiked = remember { mutableStateOf(data.isLiked) }
    // Keyed by page, so a new page starts as not buffering; onBufferingStateChanged keeps it
    // current for the controls.
    val isPlayerBuffering = remember(page) { mutableStateOf(false) }

    // A change of either the video id or the stream URL disposes the old VideoPlayer composition
    // and its remembered state and builds a new one instead of reusing it.
    key(data.id to data.streamUrl) {
        // isCacheEnabled reads the latest uiState rather than the currentState snapshot, and it
        // also assumes that state is Data.
        VideoPlayer(
            url = data.streamUrl,
            titleId = titleId,
            language = viewModel.language,
            subtitleUrl = data.subtitles,
            subtitlesList = data.subtitlesList,
            isPlaying = page == pagerState.currentPage,
            isCacheEnabled = (uiState.value as EpisodesUiState.Data).episodeAvailable,
            playerPool = playerPool,
            playerTrackerFactory = viewModel.playerTrackerFactory,
            serialId = currentState.titleData.id,
            videoId = data.id,
            playerVariant = PlayerVariant.Episode,
            onPlayNextEpisode = {
                val nextPage = page + 1
                if (nextPage < currentState.countEpisodes) {
                    // With 5 episodes, ending page 3 gives nextPage 4, which is below 5, so the
                    // next page is selected and its start is labelled autoplay; ending page 4
                    // gives 5 and takes the last-episode branch.
                    startWatchSource.value = StartWatchEvent.Source.AutoPlayNextEpisode
                    viewModel.onVideoChanged(nextPage)
                } else {
                    handleMarkingSnackBarReset(viewModel, onDismissSnackBar)
                    onLastEpisodeWatched()
                }
            },
            onPlayerEvent = { event ->
                when (event) {
                    is PlayerEvent.StartWatch -> {
                        viewModel.reportStartWatch(
                            video = data,
                            source = startWatchSource.value,
                            language = event.language,
                            subscriptionData = subscriptionType,
                        )
                        // Stored here so the matching OnWatchEnded, which carries no source, can
                        // look it up by title id and episode number.
                        watchTimeSourceDictionary.putSource(
                            titleId = currentState.titleData.id,
                            episodeNumber = data.episodeNumber,
                            source = startWatchSource.value,
                        )
                        // Reset after storing, so any later start is labelled autoplay unless a
                        // different source is set first.
                        startWatchSource.value = StartWatchEvent.Source.AutoPlayNextEpisode
                    }

                    is PlayerEvent.OnWatchEnded -> {
                        // When no source was stored for this title and episode, neither history
                        // nor watch time is recorded.
                        watchTimeSourceDictionary.getSource(
                            titleId = currentState.titleData.id,
                            episodeNumber = data.episodeNumber,
                        )?.let { source ->
                            viewModel.addToHistory(data.id, event.viewedDuration, source)
                            viewModel.reportWatchSuperSet(
                                episodeNumber = data.episodeNumber,
                                videoId = data.id,
                                price = data.price,
                                duration = event.duration,
                                viewedDuration = event.viewedDuration,
                                source = source,
                                sound = if (context.currentSystemVolume() > 0) {
                                    // Any system volume above zero counts as sound on; exactly
                                    // zero counts as off.
                                    WatchTimeEvent.Sound.ON
                                } else {
                                    WatchTimeEvent.Sound.OFF
                                },
                                quality = event.quality,
                                speed = event.speed,
                            )
                        }
                    }
                }
            },
            onBufferingStateChanged = { isPlayerBuffering.value = it },
            controls = {
                EpisodeControls(
                    currentState = currentState,
                    videoData = data,
                    onBackPressed = onBackPressed,
                    showEpisodesDialog = showEpisodesDialog,
                    coroutineScope = coroutineScope,
                    titleId = titleId,
                    foreignServiceData = foreignServiceData,
                    viewModel = viewModel,
                    showLikeButton = showLikeButton,
                    showFavoriteButton = showFavoriteButton,
                    pageIndex = page,
                    pagerState = pagerState,
                    isLiked = isLiked,
                    showControls = showControls,
                    isPlayerBuffering = isPlayerBuffering,
                    isUserInteractingWithSlider = isUserInteractingWithSlider,
                    showSettingsDialog = showSettingsDialog,
                    context = context,
                    isSharing = isSharing,
                    controlsTopPanelHeight = controlsTopPanelHeight,
                )
            },
        )
    }
}
