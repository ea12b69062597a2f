package alnera.ru.common.domain.utils.ex

/**
 * Removes every element that matches.
 */
fun <T> MutableList<T>.deleteIf(predicate: (T) -> Boolean) {
    removeAll(predicate)
}
