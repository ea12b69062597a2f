/*
 * Compose click helpers. debounced returns a wrapper lambda and debouncedClickable returns a
 * modifier; each keeps a remembered last-click time and ignores clicks closer than debounceTime to
 * the last accepted one. noRippleClickable is a plain click that draws no indication.
 */
package alnera.ru.common.ui.base

import androidx.compose.foundation.Indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

const val CLICK_DEBOUNCE_TIME = 300L

@Composable
fun debounced(debounceTime: Long = CLICK_DEBOUNCE_TIME, onClick: () -> Unit): () -> Unit {
    // The time starts at 0, so the first click always passes. For example, with 300 ms, clicks at
    // t, t+200 and t+301 run onClick only at t and t+301, because the check is strictly greater.
    val lastTimeClicked = remember { mutableStateOf(0L) }
    return {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastTimeClicked.value > debounceTime) {
            onClick()
            lastTimeClicked.value = currentTime
        }
    }
}

@Composable
fun Modifier.debouncedClickable(
    enabled: Boolean = true,
    debounceTime: Long = CLICK_DEBOUNCE_TIME,
    source: MutableInteractionSource? = remember { MutableInteractionSource() },
    indication: Indication? = LocalIndication.current,
    onClick: () -> Unit
): Modifier = composed {
    val lastTimeClicked = remember { mutableStateOf(0L) }

    clickable(
        enabled = enabled,
        interactionSource = source,
        indication = indication,
    ) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastTimeClicked.value > debounceTime) {
            // Here the time is stored before onClick runs, while debounced stores it after.
            lastTimeClicked.value = currentTime
            onClick()
        }
    }
}

fun Modifier.noRippleClickable(onClick: () -> Unit) = composed {
    Modifier.clickable(
        interactionSource = MutableInteractionSource(),
        indication = null,
        onClick = onClick
    )
}
