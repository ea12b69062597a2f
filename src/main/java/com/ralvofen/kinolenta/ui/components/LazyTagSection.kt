/*
 * Lays out paged genre tags as wrapped rows of chips inside a lazy column. LazyTagSection takes
 * the items the paging list has loaded so far, gives each its absolute position, and passes them
 * to buildTagRows, which measures each title and packs tags into rows no wider than the available
 * width. While measuring, buildTagRows records the tallest text height in a shared holder, and
 * that height then fixes the height of every chip. Each chip is drawn through TagItem and
 * AnimatedTagChip, which fade and scale it in when it first appears.
 */
package com.ralvofen.kinolenta.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import com.ralvofen.kinolenta.domain.models.titles.GenreData

@Composable
fun LazyTagSection(
    modifier: Modifier = Modifier,
    pagingItems: LazyPagingItems<GenreData>,
    tagHorizontalSpacing: Dp = 8.dp,
    tagVerticalSpacing: Dp = 8.dp,
    tagHorizontalPadding: Dp = 8.dp,
    tagTextSize: TextUnit = 12.sp,
    onTagClick: (GenreData) -> Unit
) {
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.BottomCenter
    ) {
        val density = LocalDensity.current
        val textMeasurer = rememberTextMeasurer()
        val snapshot = pagingItems.itemSnapshotList
        // Loaded items are offset by the placeholders before them, so that item.index matches the
        // position in pagingItems. For example, with 20 placeholders before, the first loaded tag
        // gets index 20.
        val startIndex = snapshot.placeholdersBefore
        val allTags = snapshot.items.mapIndexed { index, tag ->
            LazyTagItem(index = startIndex + index, tag = tag)
        }
        val maxWidthPx = with(density) { maxWidth.roundToPx() }

        // The cache is keyed by title and is rebuilt when the text size or density changes, since
        // either one changes measured widths. Duplicate titles share one entry.
        val measuredWidthCache = remember(tagTextSize, density) {
            mutableMapOf<String, Int>()
        }
        // The holder is kept with the same keys as the width cache. Its value therefore only grows
        // while those inputs stay the same.
        val maxHeightHolder = remember(tagTextSize, density) { MaxHeightHolder() }

        val rows = remember(
            allTags,
            maxWidthPx,
            density,
            tagHorizontalSpacing,
            tagHorizontalPadding,
            tagTextSize
        ) {
            buildTagRows(
                widthCache = measuredWidthCache,
                maxHeightHolder = maxHeightHolder,
                tags = allTags,
                maxWidthPx = maxWidthPx,
                textMeasurer = textMeasurer,
                density = density,
                tagHorizontalSpacing = tagHorizontalSpacing,
                tagHorizontalPadding = tagHorizontalPadding,
                tagTextSize = tagTextSize
            )
        }

        // Keyed on rows because buildTagRows updates maxHeightHolder as a side effect, so the
        // height is read only after the rows are computed. For example, a 16px text height at
        // density 2 gives 8dp + 8dp = 16dp.
        val fixedTagHeight = remember(rows, density) {
            with(density) { maxHeightHolder.value.toDp() + 8.dp }
        }

        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(tagVerticalSpacing)
        ) {
            items(
                count = rows.size,
                key = { rows[it].first().index }
            ) { rowIndex ->
                val row = rows[rowIndex]
                Row(
                    horizontalArrangement = Arrangement.spacedBy(tagHorizontalSpacing),
                    verticalAlignment = Alignment.Top
                ) {
                    row.forEach { item ->
                        val tag = pagingItems[item.index] ?: item.tag
                        TagItem(
                            modifier = Modifier.height(fixedTagHeight),
                            tag = tag,
                            onClick = onTagClick,
                            horizontalPadding = tagHorizontalPadding,
                            textSize = tagTextSize
                        )
                    }
                }
            }
        }
    }
}

private fun buildTagRows(
    widthCache: MutableMap<String, Int>,
    maxHeightHolder: MaxHeightHolder,
    tags: List<LazyTagItem>,
    maxWidthPx: Int,
    textMeasurer: TextMeasurer,
    density: Density,
    tagHorizontalSpacing: Dp,
    tagHorizontalPadding: Dp,
    tagTextSize: TextUnit
): List<List<LazyTagItem>> {
    // With no tags or no width, no rows are built, and the column shows nothing.
    if (tags.isEmpty() || maxWidthPx <= 0) return emptyList()

    val horizontalSpacingPx = with(density) { tagHorizontalSpacing.roundToPx() }
    // The padding is doubled to cover both sides of the chip.
    val horizontalPaddingPx = with(density) { tagHorizontalPadding.roundToPx() * 2 }
    val style = TextStyle(fontSize = tagTextSize)
    val rows = mutableListOf<List<LazyTagItem>>()
    var currentRow = mutableListOf<LazyTagItem>()
    var currentRowWidth = 0

    fun measureTagWidth(tag: GenreData): Int {
        // The cache holds the bare text width; padding is added on every lookup
        val textWidth = widthCache.getOrPut(tag.title) {
            val measured = textMeasurer.measure(text = tag.title, style = style, maxLines = 1)
            // The height is only checked on a cache miss. A title that is already cached does not
            // update the holder.
            if (measured.size.height > maxHeightHolder.value) {
                maxHeightHolder.value = measured.size.height
            }
            measured.size.width
        }
        return textWidth + horizontalPaddingPx
    }

    tags.forEach { item ->
        val tagWidth = measureTagWidth(item.tag)
        val itemWidth = if (currentRow.isEmpty()) tagWidth else tagWidth + horizontalSpacingPx
        // Rows are packed greedily. With maxWidthPx 100, spacing 8 and tag widths 40, 40, 30: the
        // first tag makes the row 40 wide, the second makes it 88, and the third would need 38
        // more (126 > 100), so it starts a new row. A tag wider than the maximum still gets a row
        // of its own, because this check requires the row to be non-empty.
        if (currentRow.isNotEmpty() && currentRowWidth + itemWidth > maxWidthPx) {
            // The row is copied into a separate list before the builder is replaced.
            rows += currentRow.toList()
            currentRow = mutableListOf()
            currentRowWidth = 0
        }
        currentRow += item
        currentRowWidth += if (currentRowWidth == 0) {
            tagWidth
        } else {
            horizontalSpacingPx + tagWidth
        }
    }

    // Flushes the last row, which the loop never closes.
    if (currentRow.isNotEmpty()) {
        rows += currentRow.toList()
    }

    return rows
}

/**
 * A composable function for displaying a single tag item with an animated chip style.
 *
 * @param tag The tag data to display inside the chip.
 * @param onClick The lambda to call when the chip is clicked.
 */
@Composable
fun TagItem(
    modifier: Modifier = Modifier,
    tag: GenreData,
    onClick: (GenreData) -> Unit,
    horizontalPadding: Dp = 8.dp,
    textSize: TextUnit = 12.sp
) {
    AnimatedTagChip(
        modifier = modifier,
        tag = tag,
        onTagClicked = onClick,
        horizontalPadding = horizontalPadding,
        textSize = textSize
    )
}

/**
 * Helper composable to apply animation to the tag chip.
 */
@Composable
private fun AnimatedTagChip(
    modifier: Modifier = Modifier,
    tag: GenreData,
    delayMillis: Int = 300,
    horizontalPadding: Dp = 8.dp,
    textSize: TextUnit = 12.sp,
    onTagClicked: (GenreData) -> Unit
) {
    // The state starts hidden with a target of visible, so AnimatedVisibility plays the enter
    // animation on first composition. Chips that leave and re-enter the lazy column's composition
    // get new state and animate again.
    val visibleState = remember { MutableTransitionState(false).apply { targetState = true } }
    // Both effects wait delayMillis and then run for 300 ms. With the defaults, a chip is fully
    // shown 600 ms after composition, growing from 85% scale as it fades in.
    AnimatedVisibility(
        visibleState = visibleState,
        enter = fadeIn(animationSpec = tween(durationMillis = 300, delayMillis = delayMillis)) +
                scaleIn(
                    animationSpec = tween(durationMillis = 300, delayMillis = delayMillis),
                    initialScale = 0.85f
                ),
    ) {
        TagChip(
            modifier = modifier,
            tag = tag,
            onTagClicked = onTagClicked,
            horizontalPadding = horizontalPadding,
            textSize = textSize
        )
    }
}
