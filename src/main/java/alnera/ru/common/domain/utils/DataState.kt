package alnera.ru.common.domain.utils

/**
 * The state of a request: running, its result, or why it failed (ServerError carries the server's
 * own message).
 */
sealed class DataState<out T> {
    object Loading : DataState<Nothing>()

    data class Data<out T>(val item: T) : DataState<T>()

    sealed class Error : DataState<Nothing>() {
        object DefaultError : Error()

        data class ServerError(val message: String) : Error()
    }
}
