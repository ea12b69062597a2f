/*
 * Builds the title cards used in collections and history: a fixed 100 dp column with a cropped
 * poster and the name below it. The general card reports a tap as id and name, and a second
 * overload adapts it for callers that want the whole TitleData. The history card adds a "now"
 * badge and a progress bar for the last episode, and passes on lastEpisodeNumber. TitleTags draws
 * text chips inside a FlowRow, coloured straight from PreviewColors rather than from the theme.
 */
package com.ralvofen.kinolenta.ui.components.collections

import android.content.Context
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.ui.PreviewColors
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.gray600
import com.ralvofen.kinolenta.ui.theme.textPrimary
import com.ralvofen.kinolenta.ui.theme.textSecondary
import com.ralvofen.kinolenta.ui.utils.createImageRequest

/**
 * A title's card: poster and name (in a collection, also its episode count). A click gives the
 * title's id and name.
 */
@Composable
fun TitleContentItem(
    modifier: Modifier = Modifier,
    context: Context,
    data: TitleData,
    isCollection: Boolean,
    onEpisodeClick: (id: Int, title: String) -> Unit,
) {
    // The whole column takes taps, and its width matches the poster, so the name wraps under it.
    Column(
        modifier = modifier
            .width(100.dp)
            .clickable { onEpisodeClick(data.id, data.title) },
    ) {
        Poster(context, data.poster)
        // Two lines; the name shrinks first, then ends in an ellipsis.
        AutoText(
            text = data.title,
            modifier = Modifier.padding(top = 6.dp),
            color = textPrimary,
            fontSize = 13.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        // Shown only in collections and only when positive, so a title with the default count of 0
        // gets no line.
        if (isCollection && data.episodesCount > 0) {
            AutoText(
                text = stringResource(R.string.title_episodes_count, data.episodesCount),
                color = textSecondary,
                fontSize = 11.sp,
                maxLines = 1,
            )
        }
    }
}

/** The card with a click that gives the title itself (no view to animate from). */
@Composable
fun TitleContentItem(
    context: Context,
    title: TitleData,
    onTitleClicked: (TitleData, View?) -> Unit,
) {
    // Uses the first card with isCollection false, so there is no episode count; the id and name
    // the card gives are dropped, and the captured TitleData goes out with a null view.
    TitleContentItem(context = context, data = title, isCollection = false, onEpisodeClick = { _, _ -> onTitleClicked(title, null) })
}

/**
 * A title of the user's history: poster with the part of its last episode watched, and "now" on
 * it. A click gives the title's id, name and the number of the episode to go on with.
 */
@Composable
fun TitleHistoryItem(
    modifier: Modifier = Modifier,
    context: Context,
    data: TitleData,
    showNowIcon: Boolean,
    onEpisodeClick: (id: Int, title: String, lastEpisodeId: Int?) -> Unit,
) {
    // lastEpisodeNumber may be null, and the caller then gets null as the episode to go on with.
    Column(
        modifier = modifier
            .width(100.dp)
            .clickable { onEpisodeClick(data.id, data.title, data.lastEpisodeNumber) },
    ) {
        Box {
            Poster(context, data.poster)
            // The first padding sets the badge 6 dp in from the poster's corner, outside its
            // background; the second pads the text inside it.
            if (showNowIcon) {
                AutoText(
                    text = stringResource(R.string.history_now),
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .background(brand600, RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp),
                    color = textPrimary,
                    fontSize = 10.sp,
                    maxLines = 1,
                )
            }
            // Copied to locals, so the null checks below carry over into the division.
            val watched = data.watchTimeSec
            val duration = data.lastEpisodeDurationSec
            // Drawn only with both values and a positive duration, which keeps the division below
            // from dividing by zero.
            if (watched != null && duration != null && duration > 0) {
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(gray600)
                ) {
                    // For example, 300 s watched of 1200 s gives 0.25, a fill a quarter of the
                    // width; a watch time past the duration is capped at full width, and a
                    // negative one at empty.
                    Box(
                        Modifier
                            .fillMaxWidth((watched.toFloat() / duration).coerceIn(0f, 1f))
                            .height(3.dp)
                            .background(brand600)
                    )
                }
            }
        }
        AutoText(
            text = data.title,
            modifier = Modifier.padding(top = 6.dp),
            color = textPrimary,
            fontSize = 13.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        // The line appears only when the title has a last episode number.
        data.lastEpisodeNumber?.let {
            AutoText(text = stringResource(R.string.history_episode, it), color = textSecondary, fontSize = 11.sp, maxLines = 1)
        }
    }
}

/** A title's tags (year, genres) as chips of a flow row. */
@Composable
fun FlowRowScope.TitleTags(tags: List<String>) {
    // Chips follow the list's order, and the FlowRow wraps them onto new lines; the fill is
    // PreviewColors' textPrimary at 15 % alpha, so chips look the same under any host theme.
    tags.forEach { tag ->
        AutoText(
            text = tag,
            modifier = Modifier
                .background(PreviewColors.textPrimary.copy(alpha = 0.15f), RoundedCornerShape(6.dp))
                .padding(horizontal = 10.dp, vertical = 4.dp),
            color = PreviewColors.textPrimary,
            fontSize = 12.sp,
            maxLines = 1,
        )
    }
}

/**
 * Shared by both cards: 100 × 136 dp, cropped to fill and clipped to 10 dp corners. The same
 * placeholder drawable shows while loading, on failure, and when the request has no data.
 */
@Composable
private fun Poster(context: Context, url: String?) {
    AsyncImage(
        model = createImageRequest(context, url),
        contentDescription = null,
        modifier = Modifier
            .size(100.dp, 136.dp)
            .clip(RoundedCornerShape(10.dp)),
        placeholder = painterResource(R.drawable.ic_placeholder),
        error = painterResource(R.drawable.ic_placeholder),
        fallback = painterResource(R.drawable.ic_placeholder),
        contentScale = ContentScale.Crop,
    )
}
