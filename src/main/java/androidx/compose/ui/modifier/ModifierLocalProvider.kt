package androidx.compose.ui.modifier

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

/**
 * [ModifierLocalProvider] is used to provide a value for a [ProvidableModifierLocal]
 * that can be read by layout nodes that consume that [ProvidableModifierLocal] using
 * [ModifierLocalConsumer].
 */
@Stable
interface ModifierLocalProvider<T> : Modifier.Element {
    /**
     * The key used to provide the [value] to layout nodes that consume the same key.
     */
    val key: ProvidableModifierLocal<T>
    /**
     * The value to provide to layout nodes that consume [key]
     */
    val value: T
}
