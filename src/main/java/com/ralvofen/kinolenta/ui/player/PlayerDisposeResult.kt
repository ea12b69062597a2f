/*
 * Final cleanup for a player slot when its Compose effect is disposed. It clears the ready flag
 * through the callback, reports how much was watched, closes the tracking session and detaches the
 * listener. Only then does it hand the player back to the pool for this url and episode.
 */
package com.ralvofen.kinolenta.ui.player

import android.util.Log

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.ralvofen.kinolenta.analytics.rum.types.PlaybackEndReason
import com.ralvofen.kinolenta.ui.player.analytics.PlayerEvent
import com.ralvofen.kinolenta.ui.player.analytics.rum.trackers.PlayerTracker

internal class PlayerDisposeResult(
    private val onPlayerReadyChanged: (Boolean) -> Unit,
    private val exoPlayer: ExoPlayer,
    private val trackSelector: DefaultTrackSelector,
    private val onPlayerEvent: (PlayerEvent) -> Unit,
    private val selectedSpeed: MutableState<Float>,
    private val playerTracker: PlayerTracker,
    private val isActiveState: State<Boolean>,
    private val listener: VideoPlayerListener,
    private val url: String,
    private val playerPool: PlayerPool,
    private val episodeNumber: Int,
    private val isPlayerReadyState: MutableState<Boolean>
) : DisposableEffectResult {

    override fun dispose() {

        // Only notifies when the slot was ready, so a player that never reached READY sends no
        // false transition.
        if (isPlayerReadyState.value) {
            onPlayerReadyChanged(false)
        }

        val quality = getCurrentVideoQuality(exoPlayer, trackSelector)
        // Millisecond values are truncated to whole seconds, e.g. a duration of 125900 ms gives
        // 125 and a position of 999 ms gives 0. ExoPlayer reports an unknown duration as a
        // negative constant.
        val durationSeconds = (exoPlayer.duration / 1000).toInt()
        val currentSeconds = (exoPlayer.currentPosition / 1000).toInt()
        // The event is skipped when no quality is known, the duration is unknown or non-positive,
        // or less than one second was watched.
        if (quality != null && durationSeconds > 0 && currentSeconds > 0) {
            onPlayerEvent(
                PlayerEvent.OnWatchEnded(
                    quality,
                    durationSeconds,
                    currentSeconds,
                    selectedSpeed.value
                )
            )
        }
        // An active slot being disposed counts as the user leaving the player; an inactive one
        // counts as moving on to the next item.
        playerTracker.onPlaybackSessionEnd(if (isActiveState.value) PlaybackEndReason.UserExit else PlaybackEndReason.UserNext)
        // Detaching before release means later events from this player no longer write into this
        // slot's Compose state.
        exoPlayer.removeListener(listener)
        Log.d("PlayerPlayerDebug", "[$url] remove listener")
        playerPool.release(url, episodeNumber)
    }
}
