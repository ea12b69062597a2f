/*
 * Checks PaginationHandler and mapToPaginationData without Android. Source serves pages of two
 * items as flows that emit Loading and then a page or an error, and it records each page it is
 * asked for. Tests can therefore check both the handler's list and the pages it requested. The
 * handler collects in an Unconfined scope, so the pages load within the calls that ask for them
 * and the asserts can follow at once.
 */
package com.ralvofen.kinolenta

import com.ralvofen.kinolenta.data.api.dto.titles.PaginatedDto
import com.ralvofen.kinolenta.data.mapToPaginationData
import com.ralvofen.kinolenta.domain.models.PaginationData
import com.ralvofen.kinolenta.domain.utils.DataState
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationHandler
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the mini app's lists rest on (plain JUnit). */
class KinolentaRulesTest {

    /** Pages of 2 over the items; pages listed in failing fail once. */
    private class Source(private val items: List<Int>, private val failing: MutableSet<Int> = mutableSetOf()) {
        /**
         * null stands for the first request, which names no page.
         */
        val asked = mutableListOf<Int?>()

        fun load(page: Int?) = flow<DataState<PaginationData<Int>>> {
            asked += page
            emit(DataState.Loading)
            val n = page ?: 1
            // remove makes each listed page fail only once, so asking again succeeds.
            if (failing.remove(n)) {
                emit(DataState.Error(IllegalStateException("page $n")))
            } else {
                val from = (n - 1) * 2
                // Page n holds two items from index (n-1)*2, with a next page only while items
                // remain. For five items, page 2 is [2, 3] with next page 3, and page 3 is [4]
                // with none.
                emit(DataState.Success(PaginationData(items.drop(from).take(2), if (from + 2 < items.size) n + 1 else null)))
            }
        }
    }

    private val scope = CoroutineScope(Dispatchers.Unconfined)

    /**
     * Casts the state, so a test fails with ClassCastException whenever the handler is not showing
     * data.
     */
    private fun PaginationHandler<Int>.data() = state.value as PaginationUiState.Data<Int>

    @Test
    fun pagesLoadInTurnUntilTheLastAndRepeatedItemsAreKeptOnce() {
        val source = Source(listOf(1, 2, 2, 3, 4))
        val handler = PaginationHandler(scope = scope, loader = source::load, keySelector = { it })
        // Building the handler already loads the first page.
        assertEquals(listOf(1, 2), handler.data().data)
        assertTrue(handler.data().canLoadMore)
        handler.loadNextPage()
        handler.loadNextPage()
        // Page 2 is [2, 3], and its 2 repeats a key already shown, so only 3 is added. Page 3 adds
        // 4 and has no next page.
        assertEquals(listOf(1, 2, 3, 4), handler.data().data)
        assertFalse(handler.data().canLoadMore)
        handler.loadNextPage()
        // The third loadNextPage asks for nothing, since canLoadMore is false.
        assertEquals(listOf(null, 2, 3), source.asked)
    }

    @Test
    fun failedFirstPageIsAnErrorAndAFailedLaterPageKeepsTheList() {
        val source = Source(listOf(1, 2, 3), failing = mutableSetOf(1, 2))
        val handler = PaginationHandler(scope, loadPage = source::load)
        assertEquals(PaginationUiState.Error, handler.state.value)
        // retry repeats the failed first page, which now succeeds.
        handler.retry()
        assertEquals(listOf(1, 2), handler.data().data)
        handler.loadNextPage()
        // A failed later page leaves the list and canLoadMore as they were, and retry then asks
        // for page 2 again.
        assertEquals(listOf(1, 2), handler.data().data)
        assertTrue(handler.data().canLoadMore)
        handler.retry()
        assertEquals(listOf(1, 2, 3), handler.data().data)
    }

    @Test
    fun aReloadAfterAFailedFirstPageGoesOnFromTheNextPage() {
        val source = Source(listOf(1, 2, 3), failing = mutableSetOf(1))
        val handler = PaginationHandler(scope, loadPage = source::load)
        handler.reloadAllPages()
        handler.loadNextPage()
        assertEquals(listOf(1, 2, 3), handler.data().data)
        // reloadAllPages asks for the first page again, and loadNextPage then continues from page
        // 2.
        assertEquals(listOf(null, null, 2), source.asked)
    }

    @Test
    fun editsAndRestartsChangeTheListInPlace() {
        val source = Source(listOf(1, 2, 3, 4))
        val handler = PaginationHandler(scope = scope, loader = source::load, keySelector = { it })
        handler.loadNextPage()
        handler.prependItem(3) { a, b -> a == b }
        // With an equality check, prependItem moves the existing 3 to the front instead of adding
        // a second one.
        assertEquals(listOf(3, 1, 2, 4), handler.data().data)
        handler.removeItem { it == 1 }
        assertEquals(listOf(3, 2, 4), handler.data().data)
        handler.reloadAllPages()
        // reloadAllPages brings back the two loaded pages and drops the edits, while restart
        // returns to the first page alone.
        assertEquals(listOf(1, 2, 3, 4), handler.data().data)
        handler.restart()
        assertEquals(listOf(1, 2), handler.data().data)
    }

    @Test
    fun endlessListsStartAgainAfterTheLastPage() {
        // With the endless flag, a last page that has items points back to page 1. Without the
        // flag, or with no items, there is no next page. A given next page is kept while the items
        // are mapped.
        assertEquals(1, PaginatedDto(listOf("a"), null).mapToPaginationData({ uppercase() }, true).nextPage)
        assertEquals(null, PaginatedDto(listOf("a"), null).mapToPaginationData({ uppercase() }, false).nextPage)
        assertEquals(null, PaginatedDto(emptyList<String>(), null).mapToPaginationData({ uppercase() }, true).nextPage)
        assertEquals(PaginationData(listOf("A"), 3), PaginatedDto(listOf("a"), 3).mapToPaginationData({ uppercase() }, true))
    }
}
