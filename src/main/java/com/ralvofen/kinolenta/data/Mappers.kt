package com.ralvofen.kinolenta.data

import com.ralvofen.kinolenta.data.api.dto.titles.PaginatedDto
import com.ralvofen.kinolenta.domain.models.PaginationData

/**
 * A page of the API as a page of the domain. With cycleIfEndReached, the page after the last one
 * is the first again (an endless list), unless the list is empty.
 */
fun <D, T> PaginatedDto<D>.mapToPaginationData(
    mapper: D.() -> T,
    cycleIfEndReached: Boolean,
): PaginationData<T> = PaginationData(
    items = items.map { it.mapper() },
    nextPage = nextPage ?: if (cycleIfEndReached && items.isNotEmpty()) 1 else null,
)
