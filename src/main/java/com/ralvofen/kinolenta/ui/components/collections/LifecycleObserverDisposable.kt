/*
 * Cleans up a lifecycle-observing disposable effect: on disposal it runs the stop callback first,
 * then detaches the observer from the owner's lifecycle.
 */
package com.ralvofen.kinolenta.ui.components.collections

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val stopWithLifecycle: () -> Unit,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        stopWithLifecycle()
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
