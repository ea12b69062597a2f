/*
 * Shows a titled, horizontally scrolling row of history entries, with an optional trailing
 * show-more button. The header and that button both call onShowMoreClick. Episode taps from each
 * entry go straight to the caller's openEpisode.
 */
package com.ralvofen.kinolenta.ui.components.collections

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralvofen.kinolenta.domain.models.titles.TitleData

@Composable
fun HistoryCollection(
    modifier: Modifier = Modifier,
    context: Context,
    title: String,
    items: List<TitleData>,
    showMore: Boolean = false,
    onShowMoreClick: () -> Unit,
    openEpisode: (id: Int, title: String, lastEpisodeNumber: Int?) -> Unit
) {
    // An empty list draws nothing at all, so neither the header nor the show-more button appears,
    // even when showMore is true.
    if (items.isEmpty()) return
    Column(
        modifier = modifier
    ) {
        // The header calls onShowMoreClick whether or not showMore is set.
        CollectionTitle(
            title = title,
            modifier = Modifier.padding(start = 4.dp, top = 8.dp, end = 4.dp, bottom = 4.dp),
            onClick = { onShowMoreClick() }
        )
        // spacedBy adds 8dp only between items, while contentPadding insets the first and last
        // items 8dp from the row edges.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            contentPadding = PaddingValues(horizontal = 8.dp),
        ) {
            // Every entry is drawn with showNowIcon fixed to true, and openEpisode is passed
            // through unchanged.
            items(items) { data ->
                TitleHistoryItem(
                    modifier = Modifier,
                    context = context,
                    data = data,
                    showNowIcon = true,
                    onEpisodeClick = openEpisode
                )
            }

            // The button is the row's last item, after every entry, so it scrolls with them.
            if (showMore) {
                item {
                    ShowMoreButton(modifier = Modifier, onClick = { onShowMoreClick() })
                }
            }
        }
    }
}
