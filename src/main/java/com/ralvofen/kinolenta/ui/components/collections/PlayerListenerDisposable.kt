/*
 * Detaches the given CarouselListener from the player when the enclosing effect is disposed, which
 * ends its state updates.
 */
package com.ralvofen.kinolenta.ui.components.collections

import androidx.compose.runtime.DisposableEffectResult

import com.google.android.exoplayer2.ExoPlayer

class PlayerListenerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: CarouselListener,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
