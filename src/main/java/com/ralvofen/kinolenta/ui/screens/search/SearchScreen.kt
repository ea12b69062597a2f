/*
 * Lays out the search screen around SearchViewModel: a text field whose every change goes to the
 * model, and below it a body chosen by the model's results. A null result means no search is
 * running, which shows the hints and genre tags. Otherwise the paged state decides between a
 * spinner, an error with retry, a not-found note and a three-column grid that asks for more pages
 * as it scrolls. The query passed in only seeds the model; typing changes the model's query, not
 * this argument.
 */
package com.ralvofen.kinolenta.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.ui.common.ErrorSection
import com.ralvofen.kinolenta.ui.common.LoadingSection
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.components.LazyTagSection
import com.ralvofen.kinolenta.ui.components.PaginationLazyVerticalGrid
import com.ralvofen.kinolenta.ui.components.collections.TitleContentItem
import com.ralvofen.kinolenta.ui.theme.backgroundQuaternary
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.gray800
import com.ralvofen.kinolenta.ui.theme.textPrimary
import com.ralvofen.kinolenta.ui.theme.textSecondary
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState

/** Search, opened with a query (possibly empty): the field, then hints and genres, or the titles found. */
@Composable
fun SearchScreen(
    query: String,
    onClose: () -> Unit,
    onOpenEpisodeDetails: (titleId: Int, title: String) -> Unit,
    onGenreClick: (GenreData) -> Unit,
    model: SearchViewModel = hiltViewModel(),
) {
    val current by model.query.collectAsState()
    val results by model.results.collectAsState()
    val hints by model.hints.collectAsState()
    // Genres come as Paging data, collected into lazy paging items for the tag section, unlike the
    // other three, which are plain StateFlows.
    val genres = model.genres.collectAsLazyPagingItems()
    val context = LocalContext.current
    // Runs on entry and whenever the caller passes a different query. On re-entry with the same
    // non-blank query the model's guard skips it, so the earlier results stay.
    LaunchedEffect(query) { model.search(query) }

    Column(Modifier.fillMaxSize().background(backgroundQuaternary)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Each keystroke calls search. A non-blank text starts a new paged search for the
            // trimmed text; a blank one clears the results and brings the hints back.
            BasicTextField(
                value = current,
                onValueChange = model::search,
                modifier = Modifier.weight(1f).background(gray800).padding(12.dp),
                singleLine = true,
                textStyle = TextStyle(color = textPrimary, fontSize = 16.sp),
                cursorBrush = SolidColor(brand600),
            )
            AutoText(
                text = stringResource(R.string.search_close),
                modifier = Modifier.padding(start = 12.dp).clickable(onClick = onClose),
                color = textSecondary,
                fontSize = 14.sp,
            )
        }
        when (val state = results) {
            null -> {
                // Tapping a hint searches for its text and, since search also sets the query, puts
                // it in the field.
                hints.forEach { hint ->
                    AutoText(
                        text = hint.text,
                        modifier = Modifier.fillMaxWidth().clickable { model.search(hint.text) }.padding(horizontal = 16.dp, vertical = 8.dp),
                        color = textPrimary,
                        fontSize = 15.sp,
                    )
                }
                LazyTagSection(modifier = Modifier.fillMaxWidth().padding(16.dp), pagingItems = genres, onTagClick = onGenreClick)
            }
            PaginationUiState.Loading -> LoadingSection(Modifier.fillMaxSize())
            // Retry goes through loadNext. After a failed first page the handler has no page
            // loaded and no running job, so it asks for the first page again, and this error stays
            // until that page arrives.
            PaginationUiState.Error -> ErrorSection(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.error_title),
                text = stringResource(R.string.error_text),
                buttonTitle = stringResource(R.string.error_retry_button_title),
                backgroundColor = backgroundQuaternary,
                onRetryButtonClicked = model::loadNext,
            )
            is PaginationUiState.Data -> if (state.data.isEmpty()) {
                // A finished search with no items shows a note instead of an empty grid.
                AutoText(text = stringResource(R.string.search_nothing_found), modifier = Modifier.padding(16.dp), color = textSecondary, fontSize = 15.sp)
            } else {
                // canLoadNextPage blocks a further request while one is under way or after the
                // last page, the same checks the handler makes itself.
                PaginationLazyVerticalGrid(
                    values = PaddingValues(16.dp),
                    horizontal = Arrangement.spacedBy(8.dp),
                    vertical = Arrangement.spacedBy(16.dp),
                    columns = 3,
                    canLoadNextPage = { state.canLoadMore && !state.isLoading },
                    loadNextPage = model::loadNext,
                ) {
                    // Ids work as keys here because the handler, built with a keySelector on id,
                    // keeps one item per id across pages.
                    items(state.data, key = { it.id }) { title ->
                        TitleContentItem(context = context, data = title, isCollection = true, onEpisodeClick = onOpenEpisodeDetails)
                    }
                }
            }
        }
    }
}
