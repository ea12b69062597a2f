/*
 * Tracks whether the on-screen keyboard is shown by watching the window insets of a view group.
 * The listener hears only when that state flips, and the insets are passed on unchanged.
 */
package alnera.ru.ctv.ui.utils

import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class KeyboardVisibilityListener(viewGroup: ViewGroup) {
    var isVisible = false
    interface Listener {

        fun onVisibilityChanged(isVisible: Boolean)
    }

    var listener: Listener? = null

    init {
        ViewCompat.setOnApplyWindowInsetsListener(viewGroup) { _, insets ->
            val isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            // Repeated insets that report the same keyboard state are ignored, so the listener is
            // not called twice for one change.
            if (isVisible != isKeyboardVisible) {
                isVisible = isKeyboardVisible
                listener?.onVisibilityChanged(isKeyboardVisible)
            }
            insets
        }
    }
}
