/*
 * Removes an observer from the process-wide lifecycle owner when the Compose effect that added it
 * is disposed.
 */
package com.ralvofen.kinolenta.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ProcessLifecycleDisposeResult(
    private val processLifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        processLifecycleOwner.lifecycle.removeObserver(observer)
    }
}
