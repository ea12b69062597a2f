/*
 * Shows the feed as a vertical pager with one full-screen page per title: poster, name, an
 * episodes link, a watch button and a search link on top. The pager's page count follows the
 * `feed` list collected from `FeedViewModel`, so pages appear as the view model appends titles.
 * Two effects drive it: one asks the model for more titles once the last page is reached, and the
 * other moves one page forward when the caller reports a return from a last episode, then clears
 * that flag through `onLastEpisodeHandled`.
 */
package com.ralvofen.kinolenta.ui.screens.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.ui.common.LoadingSection
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.components.BrandButton
import com.ralvofen.kinolenta.ui.theme.backgroundQuaternary
import com.ralvofen.kinolenta.ui.theme.textPrimary
import com.ralvofen.kinolenta.ui.theme.textSecondary
import com.ralvofen.kinolenta.ui.utils.createImageRequest

/**
 * The feed tab: one title a page (vertical swipes), with "watch" and "episodes". Coming back from
 * a title's last episode ([fromLastEpisode]) moves on to the next title.
 */
@Composable
fun FeedScreen(
    onEpisodeClick: (titleId: Int, episodeNumber: Int, showEpisodes: Boolean) -> Unit,
    onSearchClick: () -> Unit,
    fromLastEpisode: Boolean,
    onLastEpisodeHandled: () -> Unit,
    model: FeedViewModel = hiltViewModel(),
) {
    val feed by model.feed.collectAsState()
    val pagerState = rememberPagerState(pageCount = { feed.size })
    val context = LocalContext.current

    // Keyed on both the page and the list size, so it runs again after a load grows the list.
    // Example: with 5 titles on page 4, `4 >= 4` calls `loadNext`. An empty feed is skipped here;
    // the view model's `init` handles the first load.
    LaunchedEffect(pagerState.currentPage, feed.size) {
        if (feed.isNotEmpty() && pagerState.currentPage >= feed.size - 1) model.loadNext()
    }
    // If no next page exists yet, nothing happens and `onLastEpisodeHandled` is not called, so the
    // flag stays set. When `feed.size` grows, the effect runs again and scrolls. Example: page 2
    // of 3 gives `3 < 3`, which is false, so it waits. The first effect has already asked for more
    // titles, because `2 >= 2`.
    LaunchedEffect(fromLastEpisode, feed.size) {
        if (fromLastEpisode && pagerState.currentPage + 1 < feed.size) {
            pagerState.scrollToPage(pagerState.currentPage + 1)
            onLastEpisodeHandled()
        }
    }

    Box(Modifier.fillMaxSize().background(backgroundQuaternary)) {
        // A pager with zero pages draws nothing, so the loading section stays visible until the
        // first title arrives.
        if (feed.isEmpty()) LoadingSection(Modifier.fillMaxSize())
        VerticalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            val item = feed[page]
            Box(Modifier.fillMaxSize()) {
                AsyncImage(
                    model = createImageRequest(context, item.poster),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    placeholder = painterResource(R.drawable.ic_placeholder),
                    error = painterResource(R.drawable.ic_placeholder),
                    fallback = painterResource(R.drawable.ic_placeholder),
                    contentScale = ContentScale.Crop,
                )
                Column(
                    modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    AutoText(text = item.title, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                    // "Episodes" and "watch" send the same title id and episode number. Only the
                    // `showEpisodes` flag differs: `true` here, `false` for the button.
                    AutoText(
                        text = stringResource(R.string.feed_episodes),
                        modifier = Modifier.clickable { onEpisodeClick(item.titleId, item.episodeNumber, true) },
                        color = textSecondary,
                        fontSize = 14.sp,
                    )
                    BrandButton(
                        text = stringResource(R.string.feed_watch_now_title),
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { onEpisodeClick(item.titleId, item.episodeNumber, false) },
                    )
                }
            }
        }
        // It is placed after the pager in the `Box`, so it is drawn above every page at the top
        // end.
        AutoText(
            text = stringResource(R.string.main_search),
            modifier = Modifier.align(Alignment.TopEnd).padding(16.dp).clickable(onClick = onSearchClick),
            color = textPrimary,
            fontSize = 16.sp,
        )
    }
}
