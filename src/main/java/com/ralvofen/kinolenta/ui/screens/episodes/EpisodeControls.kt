/*
 * Draws one pager page of the episode screen over its player. A full-size tap target toggles the
 * controls overlay and, for an available episode, play and pause. A locked episode shows its lock
 * message and unlock button instead. While the controls show, there is a top bar, a column of
 * action labels and a seek slider. Every visibility flag is MutableState owned by the caller.
 * Actions go either to EpisodesViewModel or to the player callbacks of the receiver scope. The
 * settings dialog opens only for the page the pager is on.
 */
package com.ralvofen.kinolenta.ui.screens.episodes

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.ForeignServiceData
import com.ralvofen.kinolenta.domain.models.titles.EpisodeData
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.components.BrandButton
import com.ralvofen.kinolenta.ui.components.dialogs.PlayerSettingsDialog
import com.ralvofen.kinolenta.ui.player.VideoPlayerControlsScope
import com.ralvofen.kinolenta.ui.player.areSubtitlesEnabled
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.iconPrimary
import com.ralvofen.kinolenta.ui.theme.textPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * An episode's page over its player: a tap shows or hides the controls (back, title, like,
 * favourite, episodes, share, settings, the position) and plays or pauses. A locked episode shows
 * its lock and the way to open it instead of playing.
 */
@Composable
internal fun VideoPlayerControlsScope.EpisodeControls(
    currentState: EpisodesUiState,
    videoData: EpisodeData,
    onBackPressed: () -> Unit,
    showEpisodesDialog: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    titleId: Int,
    foreignServiceData: ForeignServiceData,
    viewModel: EpisodesViewModel,
    showLikeButton: Boolean,
    showFavoriteButton: Boolean,
    pageIndex: Int,
    pagerState: PagerState,
    isLiked: MutableState<Boolean>,
    showControls: MutableState<Boolean>,
    isPlayerBuffering: MutableState<Boolean>,
    isUserInteractingWithSlider: MutableState<Boolean>,
    showSettingsDialog: MutableState<Boolean>,
    context: Context,
    isSharing: MutableState<Boolean>,
    controlsTopPanelHeight: MutableIntState,
) {
    // This is an unchecked cast, so the caller must compose this only while the state is Data. Any
    // other state throws ClassCastException.
    val state = currentState as EpisodesUiState.Data
    // The pager can compose neighbouring pages at the same time. isCurrent limits the spinner and
    // the settings dialog to the page in sight.
    val isCurrent = pagerState.currentPage == pageIndex
    // Holds the slider fraction (0 to 1) only while the user drags it. The value is remembered per
    // page.
    val sliderPosition = remember { mutableFloatStateOf(0f) }
    Box(
        Modifier
            .fillMaxSize()
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                // A single tap does two things: it flips the overlay and it toggles playback. On a
                // locked episode it only flips the overlay.
                showControls.value = !showControls.value
                if (videoData.isAvailable) onPlayPauseToggle()
            }
    ) {
        if (videoData.isAvailable) {
            EpisodePlayerView(player)
            // The spinner shows only on the current page, even when the buffering flag is set
            // while neighbouring pages are composed.
            if (isPlayerBuffering.value && isCurrent) {
                CircularProgressIndicator(Modifier.align(Alignment.Center), color = brand600)
            }
        } else {
            Column(
                Modifier.align(Alignment.Center).padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(painterResource(R.drawable.ic_dialog_lock), contentDescription = null, modifier = Modifier.size(48.dp))
                // Subscription-only titles show the subscription message. Any other title shows
                // this episode's price formatted into the string.
                AutoText(
                    text = if (state.titleData.isSubscriptionOnly) stringResource(R.string.episode_locked_subscription)
                    else stringResource(R.string.episode_locked_price, videoData.price),
                    color = textPrimary,
                    fontSize = 16.sp,
                )
                // Unlocking goes through the ViewModel with this page's index. The ViewModel
                // either buys the episode with coins or emits an offer event.
                BrandButton(text = stringResource(R.string.episode_unlock), onClick = { viewModel.unlock(pageIndex) })
            }
        }

        if (showControls.value) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Color(0x66000000))
                    .padding(8.dp)
                    .onGloballyPositioned { controlsTopPanelHeight.intValue = it.size.height },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painterResource(R.drawable.ic_arrow_back),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp).clickable(onClick = onBackPressed).padding(4.dp),
                    colorFilter = ColorFilter.tint(iconPrimary),
                )
                AutoText(
                    text = stringResource(R.string.episode_title, state.serialTitle, videoData.episodeNumber),
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    color = textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
            Column(
                Modifier.align(Alignment.CenterEnd).padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (showLikeButton) {
                    // The local flag flips first, and then the new value goes to the ViewModel,
                    // which sends the matching like or remove request.
                    ControlText(stringResource(if (isLiked.value) R.string.episode_liked else R.string.episode_like)) {
                        isLiked.value = !isLiked.value
                        viewModel.setLiked(videoData, isLiked.value)
                    }
                }
                if (showFavoriteButton) {
                    // The label reads isFavorite from the state. changeFavorite flips that flag
                    // only after the repository call succeeds.
                    ControlText(stringResource(if (state.titleData.isFavorite) R.string.episode_in_favorites else R.string.episode_to_favorites)) {
                        viewModel.changeFavorite()
                    }
                }
                ControlText(stringResource(R.string.episode_episodes)) { showEpisodesDialog.value = true }
                ControlText(stringResource(R.string.episode_share)) {
                    // The flag is set before the launch, so further taps are ignored while a share
                    // is running. The flag is then handed to shareEpisodeLink together with the
                    // state.
                    if (!isSharing.value) {
                        isSharing.value = true
                        coroutineScope.launch { shareEpisodeLink(viewModel, titleId, foreignServiceData, context, state, isSharing) }
                    }
                }
                if (videoData.isAvailable) ControlText(stringResource(R.string.player_settings_dialog_title)) { showSettingsDialog.value = true }
            }
            // The slider stays hidden until the duration is positive, which also keeps the
            // division below from dividing by zero.
            if (videoData.isAvailable && durationMs > 0) {
                Slider(
                    value = if (isUserInteractingWithSlider.value) sliderPosition.floatValue else positionMs.toFloat() / durationMs,
                    onValueChange = {
                        isUserInteractingWithSlider.value = true
                        sliderPosition.floatValue = it
                    },
                    onValueChangeFinished = {
                        onSeek((sliderPosition.floatValue * durationMs).toLong())
                        isUserInteractingWithSlider.value = false
                    },
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(16.dp),
                    colors = SliderDefaults.colors(thumbColor = brand600, activeTrackColor = brand600),
                )
            }
        }
    }

    // The flag comes from the caller, so only the current page opens the dialog. Dismissing clears
    // the flag.
    if (showSettingsDialog.value && isCurrent) {
        PlayerSettingsDialog(
            availableQualities = qualities,
            selectedQuality = selectedQuality,
            onQualitySelected = onQualitySelected,
            languages = audioTracks,
            selectedLanguage = selectedAudioTrack,
            subtitlesList = videoData.subtitlesList,
            onSubSelected = onSubtitleSelected,
            onLanguageSelected = onAudioTrackSelected,
            selectedSpeed = speed,
            onSpeedSelected = onSpeedSelected,
            areSubtitlesEnabled = areSubtitlesEnabled,
            onToggleSubtitles = onToggleSubtitles,
            onDismiss = { showSettingsDialog.value = false },
        )
    }
}

/**
 * An action label on a translucent dark box. The whole padded box is the click target, with one
 * line of 12sp text.
 */
@Composable
private fun ControlText(text: String, onClick: () -> Unit) {
    AutoText(
        text = text,
        modifier = Modifier
            .background(Color(0x66000000))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        color = textPrimary,
        fontSize = 12.sp,
        maxLines = 1,
    )
}
