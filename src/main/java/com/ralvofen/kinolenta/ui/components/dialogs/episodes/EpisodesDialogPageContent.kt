/*
 * Renders one page of an episode picker dialog as a fixed grid of four rows by five square cells,
 * taking that page's episode numbers from a precomputed list of pages. Each cell highlights the
 * current episode and draws number 0 as a trailer icon. It overlays a lock or VIP badge when the
 * number lies outside the free range or, with a subscription, inside the paid tail. Taps go either
 * to the tip callback or to the selection callback, with the lock test run again at click time and
 * one exempt episode picked by selectedState.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.gray600
import com.ralvofen.kinolenta.ui.theme.textPrimary

/**
 * All values are fixed per instance; each inner list of pages holds the episode numbers for one
 * pager page.
 */
internal class EpisodesDialogPageContent(
    private val pages: List<List<Int>>,
    private val episodesCount: Int,
    private val availableEpisodesCount: Int,
    private val hasTrailer: Boolean,
    private val hasSubscription: Boolean,
    private val paidEpisodesCount: Int,
    private val episodeNumbers: List<Int>,
    private val currentIndex: Int,
    private val onShowTip: () -> Unit,
    private val onEpisodeSelected: (Int) -> Unit
) {

    @Composable
    operator fun invoke(
        pagerScope: PagerScope,
        page: Int
    ) {
        // page must be a valid index into pages, and only the first 20 numbers of the inner list
        // are drawn.
        val items = pages[page]
        // Recomputed only when one of the listed counts, flags or episodeNumbers changes; null when
        // no episode in episodeNumbers falls outside the free or paid range.
        val selectedStateKey = remember(
            episodesCount,
            availableEpisodesCount,
            hasTrailer,
            hasSubscription,
            paidEpisodesCount,
            episodeNumbers
        ) { selectedState(hasSubscription, episodeNumbers) }

        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The grid is always four rows of five; positions past the end of items become empty
            // spacers.
            repeat(4) { rowIndex ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    repeat(5) { colIndex ->
                        val itemIndex = rowIndex * 5 + colIndex
                        // Example: row 2, column 3 gives index 13; n is null when items has 13 or
                        // fewer entries.
                        val n = items.getOrNull(itemIndex)
                        // Without a trailer the numbers start at 1, so currentIndex 0 highlights
                        // episode 1; with a trailer they are compared directly. A null n never
                        // matches, so spacers are never highlighted.
                        val isCurrent = if (hasTrailer) (n == currentIndex) else (n == currentIndex + 1)

                        // A tap is locked only if n is past the free range, is not
                        // selectedStateKey and there is no subscription. With a subscription every
                        // tap selects, VIP-badged cells included. Example: no trailer and
                        // availableEpisodesCount 5 makes episode 6 locked unless it is the exempt
                        // key.
                        val cellModifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .background(
                                color = if (isCurrent) brand600 else gray600,
                                shape = RoundedCornerShape(8.dp)
                            )
                            .clickable(
                                enabled = n != null,
                                onClick = {
                                    if (n == null) return@clickable
                                    val locked =
                                        ((hasTrailer && n >= availableEpisodesCount) || (!hasTrailer && n > availableEpisodesCount)) &&
                                                (n != selectedStateKey) &&
                                                !hasSubscription
                                    if (locked) {
                                        // A locked tap shows the tip and selects nothing.
                                        onShowTip()
                                    } else {
                                        onEpisodeSelected(n)
                                    }
                                }
                            )

                        if (n == null) {
                            // Same weight and aspect ratio as a real cell, so a short last row
                            // keeps every cell the same width.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1f)
                                    .background(Color.Transparent)
                                    .padding(horizontal = 12.dp, vertical = 8.dp)
                            )
                        } else {
                            Box(
                                modifier = cellModifier,
                                contentAlignment = Alignment.Center
                            ) {
                                // The trailer cell shows only its icon; the return skips the badge
                                // and the number.
                                if (n == 0) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_dialog_trailer),
                                        contentDescription = null,
                                        modifier = Modifier.size(20.dp)
                                    )
                                    return@Box
                                }

                                // This badge test is separate from the click test: it ignores
                                // selectedStateKey, so the exempt episode still shows a lock. With
                                // a subscription it marks the paid tail rather than the range past
                                // the free episodes.
                                val isLocked =
                                    if (hasSubscription) {
                                        // Example: episodesCount 10 and paidEpisodesCount 3 with
                                        // no trailer give max(1, 8) = 8, so episodes 8 to 10 are
                                        // badged; with a trailer the tail starts at 7. The floor
                                        // of 1 applies when paidEpisodesCount is large, e.g. 10 -
                                        // 12 + 1 = -1 becomes 1.
                                        val firstLockedPaidEpisode =
                                            maxOf(1, episodesCount - paidEpisodesCount + if (hasTrailer) 0 else 1)
                                        n >= firstLockedPaidEpisode
                                    } else {
                                        (hasTrailer && n >= availableEpisodesCount) ||
                                                (!hasTrailer && n > availableEpisodesCount)
                                    }

                                if (isLocked) {
                                    // The badge takes the top-end 40% by 30% of the cell, rounded
                                    // only on its outer top-end corner and inner bottom-start
                                    // corner.
                                    Box(
                                        modifier = Modifier
                                            .align(Alignment.TopEnd)
                                            .fillMaxWidth(0.4f)
                                            .fillMaxHeight(0.3f)
                                            .background(
                                                color = brand600,
                                                shape = RoundedCornerShape(
                                                    topEnd = 8.dp,
                                                    bottomStart = 8.dp
                                                )
                                            ),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        // The VIP icon marks the paid tail for subscribers;
                                        // everyone else sees the lock icon.
                                        Image(
                                            painter = painterResource(
                                                if (hasSubscription) R.drawable.ic_dialog_vip else R.drawable.ic_dialog_lock
                                            ),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .align(Alignment.Center)
                                        )
                                    }

                                    // The number is drawn after the badge and centred by the
                                    // parent's content alignment.
                                    AutoText(
                                        text = n.toString(),
                                        color = textPrimary,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                } else {
                                    AutoText(
                                        text = n.toString(),
                                        color = textPrimary,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // First episode outside the free range; it stays selectable without a subscription.
    private fun selectedState(
        hasSubscription: Boolean,
        episodeNumbers: List<Int>
    ): Int? =
        episodeNumbers
            .firstOrNull { n ->
                val isLocked =
                    ((hasTrailer && n >= availableEpisodesCount) || (!hasTrailer && n > availableEpisodesCount)) ||
                            (hasSubscription && n >= maxOf(1, episodesCount - paidEpisodesCount + if (hasTrailer) 0 else 1))
                // Matches the first number past the free range, or in the paid tail when
                // subscribed. Example: no trailer, availableEpisodesCount 5, no subscription and
                // episodeNumbers [3, 7, 9] give 7. The counts and trailer flag come from the
                // instance fields, which are the same values passed to remember as keys.
                isLocked
            }
}
