/*
 * Renders a titled, horizontally scrolling row of title cards with an optional trailing button at
 * the end of the row. VerticalCollection places a tappable heading above a LazyRow.
 * TitleContentItem draws each card and receives openEpisode. The heading and ShowMoreButton both
 * invoke the same onShowMoreClick callback. VerticalItem lays out a poster with a caption using
 * Coil, and the two previews render sample content inside WithPreviewColors.
 */
package com.ralvofen.kinolenta.ui.components.collections

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.theme.backgroundQuaternary
import com.ralvofen.kinolenta.ui.theme.iconPrimary
import com.ralvofen.kinolenta.ui.theme.iconWhite
import com.ralvofen.kinolenta.ui.theme.textPrimary
import com.ralvofen.kinolenta.ui.utils.WithPreviewColors
import com.ralvofen.kinolenta.ui.utils.createImageRequest

/**
 * Holds no state of its own, so what it draws depends only on these parameters; context comes from
 * the caller and is handed down to each card.
 */
@Composable
fun VerticalCollection(
    modifier: Modifier = Modifier,
    context: Context,
    title: String,
    items: List<TitleData>,
    showMore: Boolean = false,
    onShowMoreClick: () -> Unit,
    openEpisode: (id: Int, searchAlias: String) -> Unit
) {
    Column(modifier = modifier) {

        // Tapping the heading fires onShowMoreClick, the same callback as the trailing button, so
        // both lead to one action.
        CollectionTitle(
            title = title,
            modifier = Modifier.padding(4.dp, 8.dp, 4.dp, 4.dp),
            onClick = onShowMoreClick
        )

        // The 8dp content padding sits outside the first and last cards, while spacedBy adds 8dp
        // only between cards, so edge gaps and inner gaps match.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Cards are addressed by index with no key, so Compose tracks them by position in the
            // list. An empty list produces no cards and leaves only the heading, plus the button
            // when showMore is set.
            items(items.size) { index ->
                TitleContentItem(
                    Modifier,
                    context,
                    items[index],
                    true,
                    openEpisode
                )
            }

            // The button is appended after the last title, so it only comes into view once the row
            // is scrolled to its end; with showMore false the row ends at the final card.
            if (showMore) {
                item {
                    ShowMoreButton(modifier = Modifier, onClick = onShowMoreClick)
                }
            }
        }
    }
}

@Preview
@Composable
private fun VerticalCollectionPreview() {
    // The preview reads the context from the composition because the composable takes it as a
    // parameter.
    val context = LocalContext.current
    val genres = emptyList<GenreData>()

    // One sample title fills the row; showMore keeps its default of false, so no trailing button
    // is drawn.
    val dummyItems = listOf(
        TitleData(
            1,
            "Лучшая подборка",
            "Описание",
            "2020",
            "search-alias",
            "",
            1,
            null,
            null,
            genres,
            false,
            0,
            false,
            1,
            0,
            null,
            null,
            18
        )
    )

    WithPreviewColors {
        VerticalCollection(
            context = context,
            title = "Лучшая подборка",
            items = dummyItems,
            openEpisode = { _, _ -> },
            onShowMoreClick = {}
        )
    }
}

@Composable
private fun VerticalItem(
    modifier: Modifier = Modifier,
    context: Context,
    data: TitleData,
    openEpisode: (id: Int, searchAlias: String) -> Unit
) {
    // Width is capped at 100dp to match the poster; of the 180dp height cap, the 136dp poster and
    // 20dp of caption padding leave 24dp for text.
    Column(
        modifier = modifier
            .widthIn(max = 100.dp)
            .heightIn(max = 180.dp)
            .clickable { openEpisode(data.id, data.title) }
    ) {
        // The placeholder drawable serves while loading, on error and for fallback, so each of
        // those states shows the same image; Fit keeps the poster's aspect ratio inside the 100 by
        // 136dp box.
        AsyncImage(
            model = createImageRequest(context, data.poster),
            contentDescription = null,
            placeholder = painterResource(R.drawable.ic_placeholder),
            error = painterResource(R.drawable.ic_placeholder),
            fallback = painterResource(R.drawable.ic_placeholder),
            contentScale = ContentScale.Fit,
            modifier = modifier
                .size(100.dp, 136.dp)
                .clip(shape = RoundedCornerShape(10.dp))
        )

        // At most two lines, cut with an ellipsis, so long names stay within the card's height
        // cap.
        AutoText(
            text = data.title,
            modifier = modifier
                .padding(vertical = 10.dp)
                .align(Alignment.CenterHorizontally),
            color = iconWhite,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * Height comes from padding rather than a fixed size: 76dp above and below, plus the 24dp icon and
 * the label with its 8dp top padding.
 */
@Composable
fun ShowMoreButton(modifier: Modifier, onClick: () -> Unit) {
    // Background comes before clickable and padding, so the fill and the touch target both cover
    // the padded area.
    Column(
        modifier = modifier
            .background(backgroundQuaternary)
            .clickable(onClick = onClick)
            .padding(vertical = 76.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(iconPrimary)
        )

        // The label is limited to one line and ends with an ellipsis when space runs short.
        AutoText(
            text = stringResource(R.string.vertical_collection_show_all),
            modifier = Modifier
                .padding(4.dp, 8.dp, 4.dp)
                .align(Alignment.CenterHorizontally),
            color = textPrimary,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Preview
@Composable
private fun ShowMoreButtonPreview() {
    // Shows the button alone with a no-op click; with no size set, it takes its content width.
    WithPreviewColors {
        ShowMoreButton(modifier = Modifier, onClick = {})
    }
}
