package alnera.ru.domain.requests

/**
 * The outcome of a request: its answer, or why it failed.
 */
interface RequestInterface<T> {
    fun onSuccess(result: T)

    fun onError(message: String)
}
