/*
 * Builds the series tab: a search and feed header, then category tabs over a horizontal pager.
 * `MainViewModel` supplies the categories and one shared collections state for the selected
 * category. The pager's current page is reported back through `selectCategory`, and only the page
 * equal to `selectedCategory` renders that state. Each collection is drawn as a trailer carousel,
 * a history row or a plain row. Clicks turn into navigation callbacks tagged with a `Source` for
 * the start-watch event.
 */
package com.ralvofen.kinolenta.ui.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent.Source
import com.ralvofen.kinolenta.domain.models.categories.CategoryData
import com.ralvofen.kinolenta.domain.models.titles.CollectionData
import com.ralvofen.kinolenta.domain.utils.DataState
import com.ralvofen.kinolenta.ui.common.ErrorSection
import com.ralvofen.kinolenta.ui.common.LoadingSection
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.components.PaginationLazyColumn
import com.ralvofen.kinolenta.ui.components.collections.CarouselCollection
import com.ralvofen.kinolenta.ui.components.collections.HistoryCollection
import com.ralvofen.kinolenta.ui.components.collections.VerticalCollection
import com.ralvofen.kinolenta.ui.theme.backgroundQuaternary
import com.ralvofen.kinolenta.ui.theme.textPrimary
import com.ralvofen.kinolenta.ui.theme.textSecondary
import com.ralvofen.kinolenta.ui.utils.pagination.PaginationUiState
import kotlinx.coroutines.launch

/**
 * The series tab: category tabs over a pager, each page the collections of its category (a
 * carousel with trailers, rows, the user's history). A row's "all" opens the collection; a title
 * opens its episodes.
 */
@Composable
fun MainScreen(
    onCollectionNavigateSingle: (title: String, id: Int, isCarousel: Boolean, isHistory: Boolean) -> Unit,
    onOpenEpisodeDetails: (id: Int, title: String, source: Source) -> Unit,
    onOpenEpisodeDetailsWithNumber: (titleId: Int, title: String, episodeNumber: Int?, source: Source) -> Unit,
    onSearchClick: (query: String) -> Unit,
    onFeedClick: () -> Unit,
    model: MainViewModel = hiltViewModel(),
) {
    // The pager is shown only on `Success`, and the categories list sets its page count.
    val categoriesState by model.categories.collectAsState()
    Column(Modifier.fillMaxSize().background(backgroundQuaternary)) {
        Row(Modifier.fillMaxWidth().padding(16.dp)) {
            AutoText(
                text = stringResource(R.string.main_search),
                modifier = Modifier.weight(1f).clickable { onSearchClick("") },
                color = textSecondary,
                fontSize = 16.sp,
            )
            AutoText(
                text = stringResource(R.string.tab_feed),
                modifier = Modifier.clickable(onClick = onFeedClick),
                color = textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        when (val state = categoriesState) {
            DataState.Loading -> LoadingSection(Modifier.fillMaxSize())
            is DataState.Error -> ErrorSection(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.error_title),
                text = stringResource(R.string.error_text),
                buttonTitle = stringResource(R.string.error_retry_button_title),
                backgroundColor = backgroundQuaternary,
                onRetryButtonClicked = model::loadCategories,
            )
            is DataState.Success -> CategoriesPager(state.data, model, onCollectionNavigateSingle, onOpenEpisodeDetails, onOpenEpisodeDetailsWithNumber)
        }
    }
}

/**
 * The tab row and the pager share one `pagerState`. A tab click scrolls the pager without
 * animation. The page change then reaches the view model through the `LaunchedEffect`, and the
 * shown collections switch with it.
 */
@Composable
private fun CategoriesPager(
    categories: List<CategoryData>,
    model: MainViewModel,
    onCollectionNavigateSingle: (String, Int, Boolean, Boolean) -> Unit,
    onOpenEpisodeDetails: (Int, String, Source) -> Unit,
    onOpenEpisodeDetailsWithNumber: (Int, String, Int?, Source) -> Unit,
) {
    val pagerState = rememberPagerState(pageCount = { categories.size })
    val scope = rememberCoroutineScope()
    val selected by model.selectedCategory.collectAsState()
    val collections by model.collections.collectAsState()
    // Runs on the first composition with page 0 and again after every page change, including one
    // caused by a tab click.
    LaunchedEffect(pagerState.currentPage) { model.selectCategory(pagerState.currentPage) }

    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp)) {
        // The click scrolls inside a coroutine from `rememberCoroutineScope`, because
        // `scrollToPage` is a suspend function and the tab callback is not.
        val tab = CategoryTabsItemContent(categories, categories, pagerState) { index -> scope.launch { pagerState.scrollToPage(index) } }
        // Tabs are keyed by category id, so their item state follows a category rather than its
        // position.
        items(
            count = categories.size,
            key = { categories[it].id },
            contentType = CategoryTabsContentType(CategoryTabsNullKey, categories),
        ) { index -> tab(this, index) }
    }
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
        val state = collections
        when {
            // All categories share one collections state, so any page other than the selected one
            // shows loading. During a swipe the incoming page shows loading until its index is
            // selected. This check comes first, so a stale `Data` or `Error` is never drawn on the
            // wrong page.
            page != selected || state is PaginationUiState.Loading -> LoadingSection(Modifier.fillMaxSize())
            state is PaginationUiState.Error -> ErrorSection(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.error_title),
                text = stringResource(R.string.error_text),
                buttonTitle = stringResource(R.string.error_retry_button_title),
                backgroundColor = backgroundQuaternary,
                onRetryButtonClicked = model::loadNextCollections,
            )
            // `canLoadNextPage` is false while a page is loading or when no more pages exist, so
            // scrolling to the end while a load is running starts no second load.
            state is PaginationUiState.Data -> PaginationLazyColumn(
                modifier = Modifier.fillMaxSize(),
                values = PaddingValues(vertical = 8.dp),
                canLoadNextPage = { state.canLoadMore && !state.isLoading },
                loadNextPage = model::loadNextCollections,
            ) {
                // Collections are keyed by id, so a row keeps its item state when pages are
                // appended.
                items(state.data, key = { it.id }) { collection ->
                    Collection(collection, onCollectionNavigateSingle, onOpenEpisodeDetails, onOpenEpisodeDetailsWithNumber)
                }
            }
        }
    }
}

/**
 * Picks one layout for each collection. `isCarousel` is checked before `isHistory`, so a
 * collection with both flags is drawn as a carousel. The carousel never receives `openAll`, so it
 * has no "all" action.
 */
@Composable
private fun Collection(
    collection: CollectionData,
    onCollectionNavigateSingle: (String, Int, Boolean, Boolean) -> Unit,
    onOpenEpisodeDetails: (Int, String, Source) -> Unit,
    onOpenEpisodeDetailsWithNumber: (Int, String, Int?, Source) -> Unit,
) {
    val context = LocalContext.current
    // Passes both flags so the single-collection screen can tell a carousel or history collection
    // from a plain one.
    val openAll = { onCollectionNavigateSingle(collection.title, collection.id, collection.isCarousel, collection.isHistory) }
    when {
        collection.isCarousel -> TrailerCarousel(collection) { id, title -> onOpenEpisodeDetails(id, title, Source.Main) }
        // History rows open a title with its episode number and tag the event as
        // `ContinueWatching`. The other layouts use `Source.Main` and give no episode number.
        collection.isHistory -> HistoryCollection(
            context = context,
            title = collection.title,
            items = collection.titles,
            showMore = collection.hasMore,
            onShowMoreClick = openAll,
            openEpisode = { id, title, episodeNumber -> onOpenEpisodeDetailsWithNumber(id, title, episodeNumber, Source.ContinueWatching) },
        )
        else -> VerticalCollection(
            modifier = Modifier.padding(horizontal = 8.dp),
            context = context,
            title = collection.title,
            items = collection.titles,
            showMore = collection.hasMore,
            onShowMoreClick = openAll,
            openEpisode = { id, title -> onOpenEpisodeDetails(id, title, Source.Main) },
        )
    }
}

/** The carousel, with the trailer of the title in sight playing muted on one player. */
@Composable
private fun TrailerCarousel(collection: CollectionData, openEpisode: (Int, String) -> Unit) {
    val context = LocalContext.current
    // Read here so that `playWhenLifecycleIsReady` checks the current lifecycle state when it is
    // called, not when it was composed.
    val lifecycleOwner = LocalLifecycleOwner.current
    // `remember` keeps one muted player for as long as the carousel is in the composition.
    // `DisposableEffect` releases it when the carousel leaves.
    val player = remember { ExoPlayer.Builder(context).build().apply { volume = 0f } }
    val index = remember { mutableStateOf<Int?>(null) }
    DisposableEffect(player) { onDispose { player.release() } }
    // `index` is passed as state, so the carousel's position survives recomposition. Playback is
    // started only by `playWhenLifecycleIsReady` and `repeatVideoTrailer`, while
    // `stopWithLifecycle` pauses.
    CarouselCollection(
        exoPlayer = player,
        items = collection.titles,
        initialIndex = index,
        repeatVideoTrailer = {
            player.seekTo(0)
            player.play()
        },
        playWhenLifecycleIsReady = {
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) player.play()
        },
        stopWithLifecycle = { player.pause() },
        onIndexUpdated = { i, title ->
            index.value = i
            val trailer = title.videoUrl
            if (title.hasTrailer && trailer != null) {
                // Setting a new media item replaces the previous title's trailer on the same
                // player. `prepare` loads it without starting playback.
                player.setMediaItem(MediaItem.fromUri(trailer))
                player.prepare()
            } else {
                // A title without a trailer, or with a null URL, stops the player, so the previous
                // title's trailer does not keep playing under it.
                player.stop()
            }
        },
        openEpisode = openEpisode,
    )
}
