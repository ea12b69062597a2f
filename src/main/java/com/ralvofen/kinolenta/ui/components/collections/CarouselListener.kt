/*
 * Passes ExoPlayer events on to the carousel. Playing changes are copied into a shared
 * MutableState, a ready player triggers the caller's lifecycle-aware start, and an ended video
 * hands the caller a callback that clears the playing flag.
 */
package com.ralvofen.kinolenta.ui.components.collections

import androidx.compose.runtime.MutableState

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

class CarouselListener(
    private val exoPlayer: ExoPlayer,
    private val isPlaying: MutableState<Boolean>,
    private val playWhenLifecycleIsReady: () -> Unit,
    private val onVideoEnded: ((() -> Unit) -> Unit),
) : Player.Listener {
    override fun onIsPlayingChanged(isPlayingOverride: Boolean) {
        // После окончания видео состояние воспроизведения не меняем
        if (exoPlayer.playbackState == Player.STATE_ENDED) return
        isPlaying.value = isPlayingOverride
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        when (playbackState) {
            Player.STATE_ENDED -> {
                // The caller decides when, or whether, to run this reset. Until it does, isPlaying
                // keeps its last value because onIsPlayingChanged ignores the ended state.
                onVideoEnded {
                    isPlaying.value = false
                }
            }

            Player.STATE_READY -> {
                playWhenLifecycleIsReady()
            }
        }
    }
}
