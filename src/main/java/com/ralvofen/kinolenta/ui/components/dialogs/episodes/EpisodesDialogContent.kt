/*
 * Two bodies of the episodes sheet. EpisodesDialogContent numbers the episodes, splits the numbers
 * into pages of EPISODES_PER_PAGE, and drives one HorizontalPager from two sides that share one
 * PagerState: swipes, and a row of range labels. GenreVideosContent draws a header over one of
 * three GenreVideos states. In the data state it feeds a three-column paginated grid that calls
 * onLoadNextPageClicked.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.ui.common.ErrorSection
import com.ralvofen.kinolenta.ui.common.LoadingSection
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.components.ExpandableText
import com.ralvofen.kinolenta.ui.components.PaginationLazyVerticalGrid
import com.ralvofen.kinolenta.ui.components.collections.TitleContentItem
import com.ralvofen.kinolenta.ui.theme.color1C1C1E
import com.ralvofen.kinolenta.ui.theme.dialogPrimaryColor
import com.ralvofen.kinolenta.ui.theme.dialogTertiaryColor
import com.ralvofen.kinolenta.ui.theme.gray300
import kotlinx.coroutines.launch

/**
 * The episode list of the sheet: title, genres, description, then 20 episodes a page (with a
 * trailer, it is number 0 and counts in episodesCount) under their ranges, each cell with its lock
 * ([EpisodesDialogPageContent]).
 */
@Composable
internal fun EpisodesDialogContent(
    serialTitle: String,
    titleGenres: List<GenreData>,
    description: String,
    episodesCount: Int,
    paidEpisodesCount: Int,
    availableEpisodesCount: Int,
    currentIndex: Int,
    hasSubscription: Boolean,
    onEpisodeClicked: (episodeNumber: Int) -> Any,
    onDismissRequest: () -> Unit,
    onShowTip: () -> Unit,
    onGenreClicked: (GenreData) -> Unit,
    hasTrailer: Boolean,
) {
    // Numbering depends on hasTrailer. With a trailer, 45 episodes become 0..44, so the trailer is
    // number 0; without one they become 1..45. The list is remembered on both inputs, so it is
    // rebuilt only when either changes.
    val episodeNumbers = remember(episodesCount, hasTrailer) {
        if (hasTrailer) List(episodesCount) { it } else List(episodesCount) { it + 1 }
    }
    // For example, 1..45 splits into 1–20, 21–40 and 41–45. Zero episodes give no pages, so there
    // are no labels and the pager is empty.
    val pages = remember(episodeNumbers) { episodeNumbers.chunked(EPISODES_PER_PAGE) }
    // The pager opens on the page that holds currentIndex: 25 / 20 gives page 1. The upper bound
    // is clamped to at least 0, so with no pages coerceIn(0, 0) still has a valid range instead of
    // throwing on 0..-1.
    val pagerState = rememberPagerState(initialPage = (currentIndex / EPISODES_PER_PAGE).coerceIn(0, (pages.size - 1).coerceAtLeast(0))) { pages.size }
    val scope = rememberCoroutineScope()
    // Built again on each recomposition from the current inputs. It is invoked once per pager page
    // with the pager scope and the page index.
    val pageContent = EpisodesDialogPageContent(
        pages, episodesCount, availableEpisodesCount, hasTrailer, hasSubscription, paidEpisodesCount, episodeNumbers,
        currentIndex, onShowTip, { onEpisodeClicked(it) },
    )

    Column(
        Modifier
            .fillMaxWidth()
            .background(color1C1C1E)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AutoText(
                text = serialTitle,
                modifier = Modifier.weight(1f),
                color = dialogPrimaryColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
            // Modifier order matters here. Because clickable comes before padding, the whole 24 dp
            // box takes taps while the icon is drawn 4 dp inside it.
            Image(
                painter = painterResource(R.drawable.ic_dialog_close),
                contentDescription = null,
                modifier = Modifier.size(24.dp).clickable(onClick = onDismissRequest).padding(4.dp),
                colorFilter = ColorFilter.tint(dialogPrimaryColor),
            )
        }
        val genreChip = GenreChipItem(titleGenres, 28.dp, onGenreClicked)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Genre ids are the item keys. Compose requires lazy keys to be unique within the row,
            // so two genres with the same id fail at runtime.
            items(titleGenres.size, key = { titleGenres[it].id }) { genreChip(this, it) }
        }
        // A blank or whitespace-only description drops the text block entirely.
        if (description.isNotBlank()) {
            ExpandableText(description, Modifier, 0.15f, 3, gray300, 12.sp, FontWeight.Bold)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Each page gets a label with its first and last number, e.g. 21–40. A tap jumps to
            // that page at once, without animation. The label of the pager's current page takes
            // the primary colour, so swipes and taps keep the highlight in step.
            pages.forEachIndexed { index, page ->
                AutoText(
                    text = "${page.first()}\u2013${page.last()}",
                    modifier = Modifier.clickable { scope.launch { pagerState.scrollToPage(index) } },
                    color = if (pagerState.currentPage == index) dialogPrimaryColor else dialogTertiaryColor,
                    fontSize = 16.sp,
                )
            }
        }
        HorizontalPager(state = pagerState, pageSpacing = 16.dp) { page -> pageContent(this, page) }
    }
}

/** A genre's titles in the sheet, page by page; a title gives its id and name with the genre's. */
@Composable
internal fun GenreVideosContent(
    state: EpisodesDialogUiState.GenreVideos,
    genreTitle: String,
    onTitleClicked: (titleId: Int, title: String, genreName: String, genreId: Int) -> Unit,
    onBackPressed: () -> Unit,
    onDismissRequest: () -> Unit,
    onRetryClicked: () -> Unit,
    onLoadNextPageClicked: () -> Unit,
    context: Context,
) {
    // The height is capped at 600 dp, so a long grid scrolls inside the sheet instead of growing
    // it.
    Column(Modifier.fillMaxWidth().heightIn(max = 600.dp).background(color1C1C1E).padding(16.dp)) {
        GenreTitleText(title = genreTitle, onBackClicked = onBackPressed, onDismissRequest = onDismissRequest)
        // Loading shows a spinner, Error offers a retry through onRetryClicked, and Data shows the
        // grid. The grid asks for more only while the state is not loading and can load more.
        when (state) {
            is EpisodesDialogUiState.GenreVideos.Loading -> LoadingSection(Modifier.fillMaxWidth().padding(32.dp))
            is EpisodesDialogUiState.GenreVideos.Error -> ErrorSection(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.error_title),
                text = stringResource(R.string.error_text),
                buttonTitle = stringResource(R.string.error_retry_button_title),
                backgroundColor = color1C1C1E,
                onRetryButtonClicked = onRetryClicked,
            )
            is EpisodesDialogUiState.GenreVideos.Data -> PaginationLazyVerticalGrid(
                values = PaddingValues(top = 8.dp),
                horizontal = Arrangement.spacedBy(8.dp),
                vertical = Arrangement.spacedBy(16.dp),
                columns = 3,
                canLoadNextPage = { !state.isLoading && state.canLoadMore },
                loadNextPage = onLoadNextPageClicked,
            ) {
                // Created inside the grid content from the current Data state, so clicks use the
                // latest state.
                val onTitle = GenreTitleClickHandler(onTitleClicked, state)
                items(state.episodes, key = { it.id }) { title ->
                    TitleContentItem(context = context, data = title, isCollection = false, onEpisodeClick = onTitle)
                }
            }
        }
    }
}

/**
 * Used both to split the episode numbers and to map currentIndex to its first page, so the two
 * agree on page boundaries.
 */
private const val EPISODES_PER_PAGE = 20
