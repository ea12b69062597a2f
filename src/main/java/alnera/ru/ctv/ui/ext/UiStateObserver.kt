package alnera.ru.ctv.ui.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import kotlin.Pair

class UiStateObserver<T>(private val liveData: LiveData<T>) {
    /**
     * Null until the first emission, so the first pair is (null, state). Every observe call on
     * this instance shares this field.
     */
    private var previousState: T? = null

    fun observe(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Pair<T?, T?>>
    ) = liveData
        .map { state: T? ->
            // Pairs the previous state with the new one and remembers the new one
            previousState to state.also {
                previousState = it
            }
        }
        .observe(
            viewLifecycleOwner,
            observer
        )
}
