/*
 * Unwraps each SingleEvent emitted by the wrapped LiveData through its get() and hands the result
 * to the given observer, bound to the given lifecycle owner.
 */
package alnera.ru.ctv.ui.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import alnera.ru.domain.utils.SingleEvent

class SingleEventsObserver<V, T : SingleEvent<out V>>(private val liveData: LiveData<T>) {

    fun observe(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<V>
    ) = liveData
        .map { it.get() }
        .observe(
            viewLifecycleOwner,
            observer
        )
}
