/*
 * A process-wide channel for snackbar requests: any caller hands SnackbarVisuals to show, and the
 * screen collecting messages displays them. Both data classes give a dismiss button and no action.
 */
package com.ralvofen.kinolenta.ui.components.snackbars

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** The mini app's snackbars: shown by the screen that collects [messages]. */
object SnackBarManager {
    private val _messages = MutableSharedFlow<SnackbarVisuals>(extraBufferCapacity = 8)
    val messages: SharedFlow<SnackbarVisuals> = _messages

    fun show(data: SnackbarVisuals) {
        // tryEmit never suspends. With nobody collecting, the message is lost, since nothing is
        // replayed. Once the 8 buffer slots are full, it returns false and drops the message.
        _messages.tryEmit(data)
    }
}

/** The advertising marking of the content. */
data class MarkingSnackBarData(
    val id: String,
    override val duration: SnackbarDuration,
    val text: String,
) : SnackbarVisuals {
    override val message get() = text
    override val actionLabel: String? get() = null
    override val withDismissAction get() = true
}

/** A failure, with a title. */
data class CommonFailSnackBarData(
    val id: String,
    override val duration: SnackbarDuration,
    val text: String,
    val title: String,
) : SnackbarVisuals {
    /**
     * The title goes above the text: title Error and text Retry give Error\nRetry.
     */
    override val message get() = "$title\n$text"
    override val actionLabel: String? get() = null
    override val withDismissAction get() = true
}
