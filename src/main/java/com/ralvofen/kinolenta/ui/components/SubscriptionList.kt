/*
 * Shows the plans on sale as a horizontal lazy row of cards 140 dp wide, each with the plan's
 * title and its price text. The price is a ready string shown as it comes, with no formatting
 * here. A tap on a card hands that plan back through onSubscriptionClick.
 */
package com.ralvofen.kinolenta.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvofen.kinolenta.domain.models.SubscriptionData
import com.ralvofen.kinolenta.ui.theme.gray600
import com.ralvofen.kinolenta.ui.theme.textPrimary
import com.ralvofen.kinolenta.ui.theme.textSecondary

/** The subscription plans on sale, a card each. */
@Composable
fun SubscriptionList(
    modifier: Modifier = Modifier,
    list: List<SubscriptionData>,
    onSubscriptionClick: (SubscriptionData) -> Unit,
) {
    // Only the cards in view are composed; there are 8 dp between cards and no padding at the
    // row's ends.
    LazyRow(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Plan ids are the keys, so they must be unique within the list: LazyRow throws on a
        // repeated key.
        items(list, key = { it.id }) { subscription ->
            Column(
                modifier = Modifier
                    .width(140.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(gray600)
                    .clickable { onSubscriptionClick(subscription) }
                    .padding(12.dp),
            ) {
                // Up to two lines, shrinking to fit the card's width before the rest is clipped.
                AutoText(text = subscription.title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
                // One line, so a long price shrinks before it is clipped.
                AutoText(text = subscription.price, color = textSecondary, fontSize = 14.sp, maxLines = 1)
            }
        }
    }
}
