/*
 * Builds the episode-picker bottom sheet and a genre-video panel that can appear in the same
 * sheet. EpisodesDialog collects the view model's UI state and shows either EpisodesDialogContent
 * or GenreVideosContent. All user actions go back out through callbacks the caller supplies; the
 * one exception is the genre panel's back arrow, which calls model.showEpisodes().
 * EpisodesDialogContent numbers the episodes, splits them into pages of 20, and keeps a tab row
 * and a horizontal pager in step through the shared selectedTabIndex state. GenreVideosContent
 * caps its own height and switches among loading, error and a three-column paginated grid.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.ui.PreviewColors
import com.ralvofen.kinolenta.ui.common.ErrorSection
import com.ralvofen.kinolenta.ui.common.LoadingSection
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.components.ExpandableText
import com.ralvofen.kinolenta.ui.components.PaginationLazyVerticalGrid
import com.ralvofen.kinolenta.ui.theme.color1C1C1E
import com.ralvofen.kinolenta.ui.theme.dialogPrimaryColor
import com.ralvofen.kinolenta.ui.theme.dialogTertiaryColor
import com.ralvofen.kinolenta.ui.theme.gray1000
import com.ralvofen.kinolenta.ui.theme.gray300
import com.ralvofen.kinolenta.ui.theme.LocalAppColors
import com.ralvofen.kinolenta.ui.tips.EpisodePurchaseTip
import com.ralvofen.kinolenta.ui.utils.WithPreviewColors
import kotlin.math.min
import kotlinx.coroutines.launch

/**
 * Hosts the sheet and picks its content from model.uiState. The caller owns the selected episode
 * and the favorite flag and passes them in. This function only forwards them and holds no
 * selection state of its own, so the highlighted episode changes only when the caller recomposes
 * with a new selectedEpisode.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EpisodesDialog(
    model: EpisodesDialogViewModel = hiltViewModel(),
    serialTitle: String,
    titleGenres: List<GenreData>,
    description: String,
    isFirstEpisodeFree: Boolean,
    episodesCount: Int,
    seasonNumber: Int,
    episodesPerSeason: Int,
    selectedEpisode: Int,
    isFavorite: Boolean,
    onEpisodeSelected: (Int) -> Unit,
    onShowTip: () -> Unit,
    onTitleClicked: (
        position: Int,
        title: String,
        timeCode: String,
        availability: Int
    ) -> Unit,
    onDismissRequest: () -> Unit
) {
    // This scope belongs to the composition, so a hide animation started here is cancelled if the
    // dialog leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // skipPartiallyExpanded makes the sheet open straight to full height. There is no half-open
    // resting state, so hide() goes directly from expanded to hidden.
    val modalSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    Box(
        contentAlignment = Alignment.BottomCenter
    ) {
        // The sheet's own onDismissRequest handles swipe-down and scrim taps. The close icon
        // follows a separate route through onCloseClicked below.
        ModalBottomSheet(
            onDismissRequest = onDismissRequest,
            modifier = Modifier
                .systemBarsPadding()
                .fillMaxWidth()
                .wrapContentHeight(),
            sheetState = modalSheetState,
            containerColor = gray1000,
            scrimColor = gray1000.copy(alpha = 0.5f),
            dragHandle = null
        ) {
            // The state is collected inside the sheet content, so a change of state swaps only the
            // sheet body and the sheet itself stays open.
            val state by model.uiState.collectAsState()

            // The state is bound to a local val because a delegated property cannot be smart-cast.
            // Without it, the GenreVideos branch could not pass currentState as the GenreVideos
            // subtype.
            when (val currentState = state) {
                is EpisodesDialogUiState.Episodes -> {
                    // onCloseClicked first animates the sheet closed and only then calls
                    // onDismissRequest. invokeOnCompletion also fires if the hide coroutine is
                    // cancelled, so the caller is told in either case.
                    EpisodesDialogContent(
                        serialTitle = serialTitle,
                        titleGenres = titleGenres,
                        description = description,
                        episodesCount = episodesCount,
                        seasonNumber = seasonNumber,
                        episodesPerSeason = episodesPerSeason,
                        selectedEpisode = selectedEpisode,
                        isFavorite = isFavorite,
                        onEpisodeSelected = onEpisodeSelected,
                        onCloseClicked = {
                            coroutineScope.launch { modalSheetState.hide() }
                                .invokeOnCompletion { onDismissRequest() }
                        },
                        onShowTip = onShowTip,
                        onGenreClicked = {},
                        isFirstEpisodeFree = isFirstEpisodeFree
                    )
                }

                is EpisodesDialogUiState.GenreVideos -> {
                    // Back returns to the episode list by asking the view model to switch state.
                    // Closing goes straight to the caller's onDismissRequest and skips the hide
                    // animation used on the episodes side.
                    GenreVideosContent(
                        context = context,
                        state = currentState,
                        title = "",
                        onTitleClicked = onTitleClicked,
                        onBackClicked = { model.showEpisodes() },
                        onDismissRequest = onDismissRequest,
                        onRetryButtonClicked = {},
                        loadNextPage = {}
                    )
                }
            }
        }
    }
}

/**
 * Draws the genre panel: a header row, then one section chosen by the state's subtype. The same
 * modifier parameter also sizes the error and loading sections, so any width or padding a caller
 * passes is applied to the column and again to those sections.
 */
@Composable
fun GenreVideosContent(
    modifier: Modifier = Modifier,
    context: Context,
    state: EpisodesDialogUiState.GenreVideos,
    title: String,
    onTitleClicked: (
        position: Int,
        title: String,
        timeCode: String,
        availability: Int
    ) -> Unit,
    onBackClicked: () -> Unit,
    onDismissRequest: () -> Unit,
    onRetryButtonClicked: () -> Unit,
    loadNextPage: () -> Unit
) {
    // LocalWindowInfo gives the window container size in pixels. It is read here only to derive
    // the height cap below.
    val configuration = LocalWindowInfo.current

    // The maximum height is 70% of the window height, with pixels converted to dp through the
    // current density. For example, 2400 px at density 3 gives 800.dp, so the cap is 560.dp.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(max = with(LocalDensity.current) { configuration.containerSize.height.toDp() } * 0.7f)
            .background(color1C1C1E)
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 4.dp)
    ) {
        GenreTitleText(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = 4.dp, end = 12.dp, bottom = 16.dp),
            title = title,
            onBackClicked = onBackClicked,
            onDismissRequest = onDismissRequest
        )

        // The when statement is exhaustive over the three GenreVideos subtypes, so any new subtype
        // has to be handled here before this compiles.
        when (state) {
            is EpisodesDialogUiState.GenreVideos.Data -> {
                GenreDataSection(
                    state = state,
                    context = context,
                    onTitleClicked = onTitleClicked,
                    loadNextPage = loadNextPage
                )
            }

            is EpisodesDialogUiState.GenreVideos.Error -> {
                ErrorSection(
                    modifier = modifier.fillMaxWidth(),
                    title = stringResource(R.string.error_title),
                    text = stringResource(R.string.error_text),
                    buttonTitle = stringResource(R.string.error_retry_button_title),
                    backgroundColor = color1C1C1E,
                    onRetryButtonClicked = onRetryButtonClicked
                )
            }

            is EpisodesDialogUiState.GenreVideos.Loading -> LoadingSection(modifier = modifier.fillMaxSize())
        }
    }
}

/**
 * Lays the loaded episodes out in three columns, spaced 16.dp apart horizontally and 8.dp
 * vertically. Fetching more pages is delegated to PaginationLazyVerticalGrid through the two
 * lambdas below.
 */
@Composable
fun GenreDataSection(
    modifier: Modifier = Modifier,
    state: EpisodesDialogUiState.GenreVideos.Data,
    context: Context,
    onTitleClicked: (
        position: Int,
        title: String,
        timeCode: String,
        availability: Int
    ) -> Unit,
    loadNextPage: () -> Unit
) {
    val contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 0.dp)

    // canLoadNextPage blocks another request while one is in flight (isLoading) and once the state
    // reports nothing more (canLoadMore false). Both flags come from the Data state, so the view
    // model must update them for paging to continue.
    PaginationLazyVerticalGrid(
        modifier = modifier.fillMaxSize(),
        values = contentPadding,
        horizontal = Arrangement.spacedBy(16.dp),
        vertical = Arrangement.spacedBy(8.dp),
        columns = 3,
        canLoadNextPage = { !state.isLoading && state.canLoadMore },
        loadNextPage = { loadNextPage() }
    ) {
        // Each cell is a tappable title. A null videoUrl is sent as an empty string, so the
        // callback always receives a non-null timeCode.
        items(state.episodes) { episode ->
            AutoText(
                text = episode.title,
                modifier = Modifier.clickable {
                    // The arguments go to the callback's four parameters in order: id, title,
                    // trailer URL, free episodes count.
                    onTitleClicked(
                        episode.id,
                        episode.title,
                        episode.videoUrl.orEmpty(),
                        episode.availableEpisodesCount
                    )
                },
                color = dialogPrimaryColor,
                fontSize = 10.sp
            )
        }
    }
}

/**
 * Header row with a back arrow on the left, a centered one-line title, and a close icon on the
 * right. The title takes weight 1f, so it fills whatever width the two icons leave.
 */
@Composable
fun GenreTitleText(
    modifier: Modifier = Modifier,
    title: String,
    onBackClicked: () -> Unit,
    onDismissRequest: () -> Unit
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        val backIcon = painterResource(R.drawable.ic_arrow_back)
        // clickable comes before padding, so the whole 32.dp box responds to taps while the arrow
        // is drawn 4.dp inside it. A null indication removes the ripple from this icon only.
        Image(
            painter = backIcon,
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = { onBackClicked() }
                )
                .padding(4.dp),
            alignment = Alignment.Center,
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(dialogPrimaryColor)
        )

        // With maxLines = 1, a long genre title is limited to one line and never pushes the close
        // icon out of the row.
        AutoText(
            text = title,
            modifier = Modifier.weight(1f),
            color = dialogPrimaryColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1
        )

        val closeIcon = painterResource(R.drawable.ic_dialog_close)
        // Unlike the back arrow, this icon keeps the default click indication and is 24.dp rather
        // than 32.dp.
        Image(
            painter = closeIcon,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .clickable(
                    onClick = { onDismissRequest() }
                )
                .padding(4.dp),
            alignment = Alignment.Center,
            colorFilter = ColorFilter.tint(dialogPrimaryColor)
        )
    }
}

/**
 * Renders the genre panel in its Loading state under the app's preview colors, with no-op
 * callbacks.
 */
@Composable
fun GenreVideosContentLoadingPreview() {
    WithPreviewColors {
        GenreVideosContent(
            context = LocalContext.current,
            state = EpisodesDialogUiState.GenreVideos.Loading(""),
            title = "",
            onTitleClicked = { _, _, _, _ -> },
            onBackClicked = {},
            onDismissRequest = {},
            onRetryButtonClicked = {},
            loadNextPage = {}
        )
    }
}

/**
 * Shows the Data state with an empty list and paging switched off. It supplies PreviewColors
 * directly through LocalAppColors rather than through WithPreviewColors.
 */
@Composable
fun GenreVideosContentDataPreview() {
    CompositionLocalProvider(LocalAppColors provides PreviewColors) {
        GenreVideosContent(
            context = LocalContext.current,
            state = EpisodesDialogUiState.GenreVideos.Data(
                genreTitle = "",
                genreId = 0,
                episodes = emptyList(),
                isLoading = false,
                canLoadMore = false
            ),
            title = "",
            onTitleClicked = { _, _, _, _ -> },
            onBackClicked = {},
            onDismissRequest = {},
            onRetryButtonClicked = {},
            loadNextPage = {}
        )
    }
}

/**
 * Shows the Error state. The retry callback is a no-op, so the button does nothing in this
 * preview.
 */
@Composable
fun GenreVideosContentErrorPreview() {
    WithPreviewColors {
        GenreVideosContent(
            context = LocalContext.current,
            state = EpisodesDialogUiState.GenreVideos.Error("", 0),
            title = "",
            onTitleClicked = { _, _, _, _ -> },
            onBackClicked = {},
            onDismissRequest = {},
            onRetryButtonClicked = {},
            loadNextPage = {}
        )
    }
}

/**
 * Shows the purchase tip banner until its close button is tapped. The flag lives in remember, so
 * the banner shows again whenever this composable re-enters composition.
 */
@Composable
fun EpisodesScreenWithBanner() {
    var showTip by remember { mutableStateOf(true) }  // Флаг для отображения баннера

    Column(
        modifier = Modifier
    ) {
        if (showTip) {
            val text = stringResource(R.string.episodes_dialog_tip)
            EpisodePurchaseTip(
                text = text,
                onClose = { showTip = false },  // Закрываем баннер при нажатии на крестик
                modifier = Modifier.padding(16.dp)
            )
        }
    }
}

/**
 * Main episode picker, laid out from top to bottom as title row, genres, optional description,
 * range tabs and pager. selectedEpisode is compared with the displayed numbers, so when the first
 * episode is free it must use the same numbering that starts at 0.
 */
@Composable
fun EpisodesDialogContent(
    modifier: Modifier = Modifier,
    serialTitle: String,
    titleGenres: List<GenreData>,
    description: String,
    episodesCount: Int,
    seasonNumber: Int,
    episodesPerSeason: Int,
    selectedEpisode: Int,
    isFavorite: Boolean,
    onEpisodeSelected: (Int) -> Unit,
    onCloseClicked: () -> Unit,
    onShowTip: () -> Unit = {},
    onGenreClicked: (GenreData) -> Unit,
    isFirstEpisodeFree: Boolean
) {

    val systemUiController = rememberSystemUiController()
    // SideEffect runs after every successful recomposition, setting the navigation bar to black
    // with light icons each time this content recomposes.
    SideEffect {
        systemUiController.setNavigationBarColor(Color.Black, darkIcons = false)
    }

    // A free first episode is shown as episode 0
    val episodes = remember(episodesCount to isFirstEpisodeFree) {
        // The key is a Pair, which compares by value, so the list is rebuilt only when the count
        // or the free flag changes. Example: 3 episodes with a free first one gives [0, 1, 2];
        // without it gives [1, 2, 3].
        if (isFirstEpisodeFree) {
            listOf(0) + List(episodesCount - 1) { it + 1 }
        } else {
            List(episodesCount) { it + 1 }
        }
    }
    // Each page holds at most 20 episodes. With 45 episodes there are pages of 20, 20 and 5.
    val episodePages = episodes.chunked(20)
    // Turns the selected episode number into a zero-based list position, then into a page. Without
    // a free first episode, episode 25 gives (25-1)/20 = 1. With one, episode 25 sits at position
    // 25, which gives 25/20 = 1.
    val initialPage = (selectedEpisode - if (isFirstEpisodeFree) 0 else 1) / 20
    // initialPage is used only when the pager state is first created. Later changes to
    // selectedEpisode do not move the pager.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { episodePages.size })
    // This is the single tab selection that both the tab row and the pager follow. It starts on
    // the page that holds the selected episode.
    var selectedTabIndex by remember { mutableStateOf(initialPage) }

    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()

    // Height of the tallest genre title plus vertical spacing
    val genreItemHeight = remember(titleGenres, density) {
        // Every genre is measured as one line at 12.sp, the same size the chips use.
        val style = TextStyle(fontSize = 12.sp)
        // maxOfOrNull returns null for an empty genre list. The height then falls back to 0 px
        // plus the 8.dp spacing.
        val maxTextHeight = titleGenres.maxOfOrNull {
            textMeasurer.measure(it.title, style, maxLines = 1).size.height
        }
        // The tallest height in pixels is converted to dp before the spacing is added. For
        // example, 48 px at density 3 becomes 16.dp, so the chip height is 24.dp.
        with(density) { (maxTextHeight ?: 0).toDp() } + 8.dp
    }

    // A swipe changes the pager's current page, and this effect copies the new page into the tab
    // selection. The inequality check avoids writing a value that is already set.
    LaunchedEffect(pagerState.currentPage) {
        if (selectedTabIndex != pagerState.currentPage) {
            selectedTabIndex = pagerState.currentPage
        }
    }

    // A tap on a tab changes selectedTabIndex, and this effect jumps the pager to that page
    // without animation. The check keeps the two effects from triggering each other endlessly and
    // makes the first run a no-op.
    LaunchedEffect(selectedTabIndex) {
        if (pagerState.currentPage != selectedTabIndex) {
            pagerState.scrollToPage(selectedTabIndex)
        }
    }

    Column(
        modifier = modifier
            .wrapContentHeight()
            .background(color1C1C1E)
            .padding(vertical = 16.dp)
    ) {

        // The series title may wrap to two lines and gets all the width the 24.dp close icon
        // leaves.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 28.dp, top = 8.dp, end = 28.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AutoText(
                text = serialTitle,
                color = dialogPrimaryColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 4.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            // This icon calls onCloseClicked rather than a dismiss callback. In EpisodesDialog
            // that runs the hide animation first and dismisses afterwards.
            val closeIcon = painterResource(R.drawable.ic_dialog_close)
            Image(
                painter = closeIcon,
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickable(onClick = { onCloseClicked() })
                    .padding(4.dp),
                alignment = Alignment.Center,
                colorFilter = ColorFilter.tint(dialogPrimaryColor)
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Genres
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Genre ids are used as LazyRow keys, so they must be unique within titleGenres. Every
            // chip has the same measured height, so chips line up even when one genre title is
            // shorter.
            items(titleGenres, key = { it.id }) { genre ->
                Box(
                    modifier = Modifier
                        .height(genreItemHeight)
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { onGenreClicked(genre) }
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    AutoText(
                        text = genre.title,
                        color = dialogPrimaryColor,
                        fontSize = 12.sp,
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // A blank description hides the text block, but the spacers around it remain, which leaves
        // 32.dp between the genres and the tabs.
        if (description.isNotBlank()) {
            ExpandableText(
                description,
                Modifier.padding(horizontal = 16.dp),
                0.15f,
                3,
                gray300,
                12.sp,
                FontWeight.Bold
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Tab titles are episode ranges like "1–20"
        val tabTitles = remember(episodesCount to isFirstEpisodeFree) {
            // This recomputes the page ranges from the episodes list, under the same key as that
            // list, so the two cannot fall out of step.
            val size = episodes.size
            // This is ceiling division by 20 and gives the same count as chunked(20). For example,
            // 45 episodes gives (45+19)/20 = 3.
            val pageCount = (size + 19) / 20
            List(pageCount) { page ->
                val start = page * 20
                // The last page is clamped to the final index. For 45 episodes numbered from 1,
                // page 2 runs from index 40 to min(59, 44) = 44, so the label reads "41–45".
                val end = min((page + 1) * 20 - 1, size - 1)
                "${episodes[start]}\u2013${episodes[end]}"
            }
        }

        // The indicator and divider are both empty, so the selected tab is shown only by its text
        // color.
        ScrollableTabRow(
            selectedTabIndex = selectedTabIndex,
            modifier = Modifier.padding(horizontal = 16.dp),
            containerColor = color1C1C1E,
            edgePadding = 0.dp,
            indicator = {},
            divider = {},
        ) {
            // A tap only sets selectedTabIndex. The LaunchedEffect keyed on it is what moves the
            // pager.
            tabTitles.forEachIndexed { index, title ->
                Box(
                    modifier = Modifier
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .clickable(
                            indication = null,
                            interactionSource = remember { MutableInteractionSource() }
                        ) { selectedTabIndex = index }
                        .background(Color.Transparent)
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    // Only the text color changes with selection; the tab's size and padding stay
                    // the same.
                    AutoText(
                        text = title,
                        color = if (selectedTabIndex == index) dialogPrimaryColor else dialogTertiaryColor,
                        fontSize = 16.sp,
                    )
                }
            }
        }

        // Контент с использованием HorizontalPager
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            pageSpacing = 16.dp
        ) { pageIndex ->
            // Контент для каждой вкладки
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                // Each page is a plain Column, not a lazy list, so every episode on a page (up to
                // 20) is composed at once. A tap sends back the displayed number, which is 0 for a
                // free first episode.
                episodePages[pageIndex].forEach { episode ->
                    AutoText(
                        text = episode.toString(),
                        modifier = Modifier.clickable { onEpisodeSelected(episode) },
                        color = if (episode == selectedEpisode) dialogPrimaryColor else dialogTertiaryColor,
                        fontSize = 16.sp,
                    )
                }
            }
        }
    }
}

/**
 * Renders the picker with zero episodes and no free first episode. That makes the episode list,
 * page list and tab titles all empty, so only the title row, spacers and an empty tab row are
 * drawn.
 */
@Composable
fun EpisodesDialogContentPreview() {
    CompositionLocalProvider(LocalAppColors provides PreviewColors) {
        EpisodesDialogContent(
            serialTitle = "",
            titleGenres = emptyList(),
            description = "",
            episodesCount = 0,
            seasonNumber = 0,
            episodesPerSeason = 0,
            selectedEpisode = 0,
            isFavorite = false,
            onEpisodeSelected = { },
            onCloseClicked = {},
            onGenreClicked = {},
            isFirstEpisodeFree = false
        )
    }
}
