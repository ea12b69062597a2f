/*
 * Shows a looping horizontal carousel of titles in which only the settled card can play a trailer
 * through one shared ExoPlayer, while the other cards show posters. CarouselCollection maps
 * virtual pager pages to item indices by remainder, reports each newly settled index through
 * onIndexUpdated, follows outside changes to initialIndex, and pushes the pager away from the ends
 * of its huge page range. A lifecycle observer forwards start and stop to the caller's playback
 * callbacks. Each active CarouselCard listens to the player: on READY it asks the parent to play
 * and reveals the video, and on ENDED the parent advances one page and records the ended index for
 * a later repeat.
 */
package com.ralvofen.kinolenta.ui.components.collections

import android.content.Context
import android.view.SurfaceView
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.ui.PreviewColors
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.components.BrandButton
import com.ralvofen.kinolenta.ui.theme.dotsDefault
import com.ralvofen.kinolenta.ui.theme.dotsSelected
import com.ralvofen.kinolenta.ui.utils.WithPreviewColors
import com.ralvofen.kinolenta.ui.utils.createImageRequest
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Renders nothing for an empty list, which also keeps every remainder by items.size below from
 * dividing by zero.
 */
@Composable
fun CarouselCollection(
    modifier: Modifier = Modifier,
    exoPlayer: ExoPlayer,
    items: List<TitleData>,
    initialIndex: State<Int?>,
    repeatVideoTrailer: () -> Unit,
    playWhenLifecycleIsReady: () -> Unit,
    stopWithLifecycle: () -> Unit,
    onIndexUpdated: (Int, TitleData) -> Unit,
    openEpisode: (Int, String) -> Unit
) {
    if (items.isEmpty()) return
    val exoPlayerLocalContext = LocalContext.current
    // Start in the middle of a virtually endless pager, aligned to the first item
    val startIndex = remember { Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2 % items.size) }
    // For example, with five items startIndex is 1073741823 - 3 = 1073741820, a multiple of 5, so
    // an initialIndex of 2 starts on page 1073741822, which is item 2.
    val pagerStart = startIndex + (initialIndex.value ?: 0)
    val pagerState = rememberPagerState(initialPage = pagerStart, pageCount = { Int.MAX_VALUE })
    // Because startIndex is a multiple of items.size, settledPage % items.size gives the same
    // index as subtracting startIndex first; this value is recomputed on each recomposition and
    // drives the dots.
    var actualIndex = pagerState.settledPage % items.size

    // Holds the item index whose trailer just ended, set after the automatic advance and cleared
    // whenever a scroll begins.
    val videoEndedPage = remember { mutableStateOf<Int?>(null) }

    // Jump back from the edges of the endless pager
    LaunchedEffect(pagerState.currentPage) {
        when {
            // The shift is a whole multiple of items.size, so the visible item stays the same;
            // with five items it is 5 * 214748363 = 1073741815, moving page 2 to page 1073741817,
            // still item 2.
            pagerState.currentPage < 3 ->
                pagerState.scrollToPage(
                    pagerState.currentPage + (items.size * ((startIndex / items.size) - 1))
                )

            // pageCount is Int.MAX_VALUE, so the last real page is Int.MAX_VALUE - 1; pages within
            // two of it are pulled back by the same multiple.
            pagerState.currentPage > Int.MAX_VALUE - 3 ->
                pagerState.scrollToPage(
                    pagerState.currentPage - (items.size * ((startIndex / items.size) - 1))
                )
        }
    }

    // This collector and the settled-page collector below are launched only once, so both capture
    // the actualIndex variable from the first composition: the other collector writes it and this
    // check reads it.
    LaunchedEffect(Unit) {
        snapshotFlow { initialIndex.value }
            .collect { index ->
                index?.let {
                    if (actualIndex != it) {
                        // The target is always the copy of the item that starts at startIndex, not
                        // the copy nearest the current page.
                        pagerState.animateScrollToPage(it + startIndex)
                    }
                }
            }
    }

    LaunchedEffect(Unit) {
        // distinctUntilChanged keeps a settled page from being reported twice, and collectLatest
        // drops a pending report when a newer page settles.
        snapshotFlow { pagerState.settledPage }
            .distinctUntilChanged()
            .collectLatest { index ->
                actualIndex = (index - startIndex).mod(items.size)
                // mod keeps the index non-negative even for pages below startIndex, and getOrNull
                // skips the callback if the index falls outside the list.
                items.getOrNull(actualIndex)?.let { onIndexUpdated(actualIndex, it) }
            }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer and the old one is
    // removed.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> playWhenLifecycleIsReady.invoke()
                Lifecycle.Event.ON_STOP -> stopWithLifecycle.invoke()
                else -> {}
            }
        }
        // An observer added to a lifecycle that has already started receives the events up to its
        // current state, so ON_START and playback can fire right away.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // Playback is stopped before the observer is removed, so leaving composition halts the
            // shared player even when no ON_STOP arrives.
            stopWithLifecycle.invoke()
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Repeats a finished trailer only when scrolling stops on the item recorded as ended and that
    // item has a trailer, and then clears the record so it repeats once.
    LaunchedEffect(Unit) {
        snapshotFlow { pagerState.isScrollInProgress }
            .distinctUntilChanged()
            .collect { isScrolling ->
                if (isScrolling) {
                    // Any new scroll, by the user or by the automatic advance, clears the record.
                    videoEndedPage.value = null
                } else {
                    val currentIndex = pagerState.settledPage % items.size
                    val currentItem = items[currentIndex]

                    if (currentItem.hasTrailer && videoEndedPage.value == currentIndex) {
                        repeatVideoTrailer.invoke()
                        videoEndedPage.value = null
                    }
                }
            }
    }

    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = modifier
    ) {
        // Each page takes its item by remainder, and only the page equal to settledPage is marked
        // active, so at most one card reacts to the shared player.
        HorizontalPager(
            modifier = Modifier.fillMaxWidth(),
            state = pagerState
        ) { page ->
            val index = page % items.size
            val item = items[index]
            CarouselCard(
                context = exoPlayerLocalContext,
                titleData = item,
                player = exoPlayer,
                isActive = pagerState.settledPage == page,
                onVideoEnded = {
                    coroutineScope.launch {
                        // The ended index is recorded only after the advance animation returns,
                        // using whatever page has settled by then.
                        pagerState.animateScrollToPage(pagerState.currentPage + 1)
                        videoEndedPage.value = pagerState.settledPage % items.size
                    }
                },
                onPlayRequest = { onReady ->
                    playWhenLifecycleIsReady()
                    onReady()
                },
                onClick = {
                    openEpisode(item.id, item.title)
                }
            )
        }

        // actualIndex here is the value computed from settledPage in this recomposition.
        DotsIndicator(items.size, actualIndex, Modifier.align(Alignment.CenterHorizontally))

        Spacer(Modifier.height(16.dp))
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CarouselCard(
    context: Context,
    titleData: TitleData,
    player: ExoPlayer,
    isActive: Boolean,
    onVideoEnded: () -> Unit,
    onPlayRequest: (() -> Unit) -> Unit,
    onClick: () -> Unit
) {
    // Not keyed on titleData, unlike videoIsVisible, so the expanded state is kept while this card
    // stays composed.
    val isDescriptionExpanded = remember { mutableStateOf(false) }
    // Keyed on titleData so a card that gets a different title starts again from its poster.
    val videoIsVisible = remember(titleData) { mutableStateOf(false) }

    // An inactive card registers no listener, and each change of titleData or isActive removes the
    // old listener before a new one can be added.
    DisposableEffect(titleData, isActive) {
        if (!isActive) return@DisposableEffect onDispose { }

        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // The parent's onPlayRequest first calls playWhenLifecycleIsReady and then
                    // this callback, so visibility follows playWhenReady after that call.
                    Player.STATE_READY -> onPlayRequest { videoIsVisible.value = player.playWhenReady }
                    // The parent answers this by animating to the next page.
                    Player.STATE_ENDED -> onVideoEnded()
                }
            }
        }

        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .padding(PaddingValues(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp))
            .clip(RoundedCornerShape(12.dp))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Video player or Thumbnail
        if (videoIsVisible.value && isActive) {
            // This view exists only while this card is active and its video is visible; onRelease
            // detaches the shared player when the view leaves composition.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = {
                    PlayerView(context).apply {
                        // No playback controls, a transparent shutter and the last frame kept when
                        // the player resets, so the view does not flash between clips.
                        useController = false
                        setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                        setKeepContentOnPlayerReset(true)
                        // Zoom fills the square card, cropping the video rather than leaving bars.
                        setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
                        // A secure SurfaceView is left out of screenshots and screen recordings.
                        subtitleView?.visibility = View.GONE
                        (videoSurfaceView as? SurfaceView)?.setSecure(true)
                    }
                },
                update = {
                    it.player = if (isActive) player else null
                },
                onRelease = {
                    it.player = null
                }
            )
            // BoxWithConstraints exposes the card's height so the expanded description can be
            // capped at a third of it.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
            ) {
                val maxExpandedHeight = maxHeight / 3

                Column {
                    // Title
                    AutoText(
                        text = titleData.title, // Название серии
                        color = PreviewColors.textPrimary, // Cpecифический цвет для плеера
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis // Обрезка текста
                    )
                    Spacer(modifier = Modifier.height(8.dp))

                    // The release year, when present, comes first, followed by each genre name in
                    // list order.
                    val tags: List<String> = buildList {
                        // Release Year
                        titleData.releaseYear?.let { add(it) }
                        titleData.genres.forEach { add(it.title) }
                    }

                    // Tags
                    if (tags.isNotEmpty()) {
                        // With maxLines of 1, tags that do not fit on the first line are not
                        // shown.
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            maxLines = 1
                        ) {
                            // The description, its spacing and the watch button all sit inside the
                            // tags check, so a title with neither a year nor genres shows only its
                            // title over the video.
                            TitleTags(tags)
                        }
                        Spacer(modifier = Modifier.height(8.dp))

                        // Description section
                        if (titleData.description.isNotBlank()) {

                            // When expanded, the text is capped at maxExpandedHeight and scrolls
                            // inside that height; when collapsed it is limited to two lines
                            // instead.
                            val columnModifier = if (isDescriptionExpanded.value) {
                                Modifier
                                    .heightIn(max = maxExpandedHeight)
                                    .verticalScroll(rememberScrollState())
                            } else {
                                Modifier
                            }

                            AutoText(
                                text = titleData.description,
                                modifier = columnModifier
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                        onClick = { isDescriptionExpanded.value = !isDescriptionExpanded.value }
                                    ),
                                color = PreviewColors.textPrimary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Normal,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = if (isDescriptionExpanded.value) Int.MAX_VALUE else 2,
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))

                        // Watch Button
                        val buttonModifier = Modifier.fillMaxWidth()

                        // Uses the same onClick as the whole card, so both open the episode.
                        BrandButton(
                            text = stringResource(R.string.feed_watch_now_title),
                            modifier = buttonModifier,
                            onClick = onClick,
                            textColor = PreviewColors.textPrimary // Cpecифический цвет для плеера
                        )
                    }
                }
            }

        } else {
            // Shown whenever the card is inactive or its video is not yet visible; the placeholder
            // covers loading, errors and a null poster.
            AsyncImage(
                model = createImageRequest(context, titleData.poster),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                placeholder = painterResource(R.drawable.ic_placeholder),
                error = painterResource(R.drawable.ic_placeholder),
                fallback = painterResource(R.drawable.ic_placeholder)
            )
        }
    }
    // This spacer sits outside the clipped card, below it in the pager page.
    Spacer(Modifier.height(6.dp))
}

// Dots indicator
@Composable
private fun DotsIndicator(
    count: Int,
    selectedIndex: Int,
    modifier: Modifier = Modifier,
    dotSize: Float = 8f,
    dotGap: Float = 12f,
    selectedColor: Color = dotsSelected,
    defaultColor: Color = dotsDefault
) {
    // Dots are 3 dp apart; the selected one is drawn 20 dp wide in selectedColor, the others 10 dp
    // in defaultColor, all 4 dp high.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top
    ) {
        // One dot per item, compared against selectedIndex, so an index outside 0 until count
        // highlights nothing.
        repeat(count) { index ->
            Box(
                modifier = Modifier
                    .size(width = if (index == selectedIndex) 20.dp else 10.dp, height = 4.dp)
                    .background(
                        color = if (index == selectedIndex) selectedColor else defaultColor,
                        shape = RoundedCornerShape(10.dp)
                    ),
                contentAlignment = Alignment.TopStart
            ) {
            }
        }
    }
}

/**
 * Shows one active card with sample data and a player created once with remember.
 */
@Preview
@Composable
private fun CarouselCardPreview() {
    val context = LocalContext.current
    val player = remember { ExoPlayer.Builder(context).build() }
    val titleData = remember {
        TitleData(
            id = 1,
            title = "Игра в кальмара",
            description = "Группа отчаявшихся людей участвует в смертельных детских играх ради денежного приза.",
            releaseYear = "2021",
            genres = listOf(
                GenreData(id = 1, title = "Триллер"),
                GenreData(id = 2, title = "Драма")
            ),
            hasFriendsWhoWatched = true
        )
    }

    WithPreviewColors {
        // Because this onPlayRequest ignores its callback, videoIsVisible never turns true and the
        // preview always shows the poster.
        CarouselCard(
            context = context,
            titleData = titleData,
            player = player,
            isActive = true,
            onVideoEnded = {},
            onPlayRequest = {},
            onClick = { }
        )
    }
}
