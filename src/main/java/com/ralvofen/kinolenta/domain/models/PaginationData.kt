package com.ralvofen.kinolenta.domain.models

/** One page of a list; nextPage is null after the last page. */
data class PaginationData<T>(
    val items: List<T>,
    val nextPage: Int?,
)
