package tv.alnera.banners.presentation.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * A screen state S and one-time side effects E. A side effect waits in the buffer until the screen
 * collects it, and is delivered once.
 */
abstract class BaseViewModel<S, E>(initialState: S) : ViewModel() {

    private val mutableState = MutableStateFlow(initialState)
    val state: StateFlow<S> = mutableState.asStateFlow()

    private val sideEffectChannel = Channel<E>(Channel.BUFFERED)
    val sideEffects: Flow<E> = sideEffectChannel.receiveAsFlow()

    protected fun updateState(reducer: (S) -> S) {
        mutableState.update(reducer)
    }

    protected fun emitSideEffect(effect: E) {
        sideEffectChannel.trySend(effect)
    }
}
