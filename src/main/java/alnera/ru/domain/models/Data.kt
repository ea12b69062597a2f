package alnera.ru.domain.models

/**
 * A value that is being loaded, is missing, or is there.
 */
sealed class Data<out T> {
    data class Info<out T>(val item: T) : Data<T>()

    object Empty : Data<Nothing>()

    object Loading : Data<Nothing>()
}
