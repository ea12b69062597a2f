package alnera.ru.common.domain.utils.ex

/**
 * Removes every element that matches.
 */
fun <T> MutableList<T>.deleteIf(predicate: (T) -> Boolean) {
    val iterator = iterator()
    while (iterator.hasNext()) {
        if (predicate(iterator.next())) iterator.remove()
    }
}
