/*
 * Shows the subscription offer as an alert dialog with a title, a price line, three underlined
 * document links and buy and not now buttons. It keeps no state of its own and reports every
 * choice through the given callbacks.
 */
package alnera.ru.ctv.ui.fragments.kinolenta.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import alnera.ru.ctv.R

/**
 * The app's subscription, offered when an episode of the mini app is not paid for: buy it, or go
 * on without it (the mini app's own way, an ad). The documents open by their tags:
 * USER_AGREEMENT, PRIVACY_POLICY, PUBLIC_OFFER.
 */
@Composable
fun KinolentaSubscriptionOfferDialog(
    duration: String,
    price: String,
    currencyCode: String?,
    onPurchaseClick: () -> Unit,
    onDismiss: () -> Unit,
    onLinkClick: (tag: String) -> Unit,
) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same as the not now button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.kinolenta_offer_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Price and currency are joined with a space, and a null currency is dropped. So
                // price 299 with RUB reads "299 RUB", and with a null currency just "299".
                Text(stringResource(R.string.kinolenta_offer_price, duration, listOfNotNull(price, currencyCode).joinToString(" ")))
                // Each link hands its tag, not its shown title, to onLinkClick, so the caller
                // picks the document by tag.
                listOf(
                    "USER_AGREEMENT" to R.string.terms_of_use,
                    "PRIVACY_POLICY" to R.string.personal_data_processing_policy,
                    "PUBLIC_OFFER" to R.string.public_offer_title,
                ).forEach { (tag, title) ->
                    Text(
                        text = stringResource(title),
                        modifier = Modifier.clickable { onLinkClick(tag) },
                        textDecoration = TextDecoration.Underline,
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onPurchaseClick) { Text(stringResource(R.string.kinolenta_offer_buy)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.kinolenta_offer_not_now)) } },
    )
}
