/*
 * Shows a banner video in Compose by hosting a StyledPlayerView that wraps an ExoPlayer. The
 * player is built and started once per URL, and a listener reports through the newest callbacks.
 * The effect bound to that player removes the listener and releases the player.
 */
package tv.alnera.banners.presentation.videoBanner

import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * Plays videoUrl without controls. onReady runs at the first rendered frame, onError with the
 * player's message when playback fails; the player is released when this leaves composition.
 */
@Composable
fun BannerVideoPlayer(
    videoUrl: String,
    modifier: Modifier = Modifier,
    onReady: () -> Unit,
    onError: (String) -> Unit,
) {
    val context = LocalContext.current
    // The listener is registered once per player, so it reads these holders to reach the lambdas
    // from the latest recomposition rather than the first.
    val currentOnReady = rememberUpdatedState(onReady)
    val currentOnError = rememberUpdatedState(onError)
    // Keyed on videoUrl: a new URL builds a new player, and the DisposableEffect keyed on the
    // player then releases the old one.
    val player = remember(videoUrl) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            playWhenReady = true
            prepare()
        }
    }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onRenderedFirstFrame() {
                currentOnReady.value()
            }

            override fun onPlayerError(error: PlaybackException) {
                // The message can be null, so the error code name is used instead and onError
                // always receives a string.
                currentOnError.value(error.message ?: error.errorCodeName)
            }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }
    // update runs again on recomposition and attaches the current player, so a player built for a
    // new URL takes over the same view.
    AndroidView(
        modifier = modifier,
        factory = { viewContext ->
            StyledPlayerView(viewContext).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                useController = false
                // Zoom fills the whole view and crops the video rather than leaving bars.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }
        },
        update = { it.player = player },
    )
}
