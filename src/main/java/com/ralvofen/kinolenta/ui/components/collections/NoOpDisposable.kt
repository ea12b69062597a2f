/*
 * An effect result whose dispose does nothing, for effects needing no cleanup.
 */
package com.ralvofen.kinolenta.ui.components.collections

import androidx.compose.runtime.DisposableEffectResult

private class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
