package androidx.compose.ui.modifier

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

/**
 * [ModifierLocalConsumer] is used to receive [ModifierLocalReadScope] in the class that implements
 * the interface.
 */
@Stable
interface ModifierLocalConsumer : Modifier.Element {
    /**
     * Called with the scope from which modifier local values can be read.
     */
    fun onModifierLocalsUpdated(scope: ModifierLocalReadScope)
}
