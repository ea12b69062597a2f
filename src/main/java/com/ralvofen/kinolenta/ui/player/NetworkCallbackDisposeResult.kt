/*
 * Unregisters a playback network callback when its Compose effect is disposed, ignoring any
 * failure from the system service.
 */
package com.ralvofen.kinolenta.ui.player

import android.net.ConnectivityManager

import androidx.compose.runtime.DisposableEffectResult

internal class NetworkCallbackDisposeResult(
    private val connectivityManager: ConnectivityManager?,
    private val callback: PlaybackNetworkCallback
) : DisposableEffectResult {
    override fun dispose() {
        // unregisterNetworkCallback throws if the callback is not currently registered, so
        // failures are swallowed and dispose always completes; a null manager skips the call.
        runCatching {
            connectivityManager?.unregisterNetworkCallback(callback)
        }
    }
}
