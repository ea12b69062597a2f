/*
 * Holds a screen's state in a StateFlow seeded with defaultState and sends one-off effects through
 * a shared flow with no replay or buffer; the UI collects state and getSideEffects.
 */
package alnera.ru.common.ui.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class BaseViewModel<
        State: ViewModelState,
        Effect: ViewModelSideEffect>(
    defaultState: State
): ViewModel() {

    private val _state: MutableStateFlow<State> = MutableStateFlow(defaultState)
    val state = _state.asStateFlow()

    private val _sideEffects: MutableSharedFlow<SideEffect<Effect>> = SideEffectSharedFlow()
    /**
     * An effect sent while nothing collects is lost. With collectors, this suspends until every
     * collector has taken it.
     */
    suspend fun emitSideEffect(sideEffect: Effect) { _sideEffects.emitSideEffect(sideEffect) }

    suspend fun emitState(state: State) = _state.emit(state)

    fun getSideEffects() = _sideEffects.asSharedFlow()

    // Atomically replaces the current state with the reducer's result
    fun updateState(reducer: State.() -> State) {
        _state.update { it.reducer() }
    }
}
