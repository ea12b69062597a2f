/*
 * Creates the shared flow BaseViewModel uses for side effects, defaulting to no replay, no extra
 * buffer and suspending emitters; emitSideEffect wraps a raw value in SideEffect before sending
 * it.
 */
package alnera.ru.common.ui.base

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

fun <T> SideEffectSharedFlow(
    replay: Int = 0,
    extraBufferCapacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
): MutableSharedFlow<SideEffect<T>> {
    return MutableSharedFlow(
        replay = replay,
        extraBufferCapacity = extraBufferCapacity,
        onBufferOverflow = onBufferOverflow
    )
}

// Wraps the value in a SideEffect before emitting it
suspend fun <T> MutableSharedFlow<SideEffect<T>>.emitSideEffect(sideEffect: T) {
    this.emit(SideEffect(sideEffect))
}
