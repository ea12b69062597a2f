package alnera.ru.domain.requests

/**
 * The outcome of a request: its answer, or why it failed (the answer is then null).
 */
fun interface RequestInterface<T> {
    fun onSuccess(result: T?)

    fun onError(message: String) = onSuccess(null)
}
