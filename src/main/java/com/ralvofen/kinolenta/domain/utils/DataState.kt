package com.ralvofen.kinolenta.domain.utils

/** The state of a request: under way, its data, or its failure. */
sealed interface DataState<out T> {
    data object Loading : DataState<Nothing>

    data class Success<T>(val data: T) : DataState<T>

    data class Error(val throwable: Throwable) : DataState<Nothing>
}
