/*
 * Turns each episodes-screen event into a UI reaction. Most branches set a Compose MutableState
 * that the caller's dialogs observe. Others open a browser intent, post a snackbar through the
 * shared SnackBarManager, or hand off to external billing.
 */
package com.ralvofen.kinolenta.ui.screens.episodes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarDuration
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.ui.components.snackbars.CommonFailSnackBarData
import com.ralvofen.kinolenta.ui.components.snackbars.MarkingSnackBarData
import com.ralvofen.kinolenta.ui.components.snackbars.SnackBarManager

suspend fun handleEpisodesUiEvent(
    event: EpisodesUiEvent,
    openExternalBilling: ((itemId: Int?, onFallback: () -> Unit) -> Unit)?,
    lifecycleOwner: LifecycleOwner,
    context: Context,
    showEpisodesDialog: MutableState<Boolean>,
    viewModel: EpisodesViewModel,
    act: Activity,
    showPurchaseOfferDialog: MutableState<EpisodesUiEvent.InsufficientBalance?>,
    showYookassaDialog: MutableState<EpisodesUiEvent.ShowYookassaDialog?>,
    showSubscriptionsOnlyCaseDialog: MutableState<Boolean>,
    showAdsUnlockError: MutableState<Boolean>,
) {
    when (event) {
        is EpisodesUiEvent.InsufficientBalance -> {
            // With an external billing launcher, the episodes dialog closes and billing gets the
            // episode id. If billing calls its fallback, an ad session starts for that episode.
            // Without a launcher, the purchase offer dialog shows this event.
            if (openExternalBilling != null) {
                showEpisodesDialog.value = false
                // The lifecycle is read before the fallback lambda is built, so the ad session
                // gets this owner's lifecycle.
                val lifecycle = lifecycleOwner.lifecycle
                openExternalBilling(event.episodeId) {
                    viewModel.startAdSession(
                        event.episodeId,
                        act,
                        lifecycle,
                    )
                }
            } else {
                showPurchaseOfferDialog.value = event
            }
        }

        is EpisodesUiEvent.OpenYookassa -> {
            // Any app handling ACTION_VIEW for the payment link opens it; startActivity throws
            // ActivityNotFoundException if none exists.
            val uri = Uri.parse(event.paymentLink)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }

        is EpisodesUiEvent.ShowYookassaDialog -> {
            showYookassaDialog.value = event
        }

        is EpisodesUiEvent.Marking -> {
            SnackBarManager.show(
                MarkingSnackBarData(
                    "",
                    SnackbarDuration.Long,
                    event.text
                )
            )
        }

        is EpisodesUiEvent.PurchaseFailed -> {
            SnackBarManager.show(
                CommonFailSnackBarData(
                    "",
                    SnackbarDuration.Long,
                    ContextCompat.getString(context, R.string.purchase_failed),
                    ContextCompat.getString(context, R.string.snackbar_common_fail_title)
                )
            )
        }

        // Matched without is, so this event is a single object.
        EpisodesUiEvent.OpenPurchaseSubscriptionDialog -> {
            showSubscriptionsOnlyCaseDialog.value = true
        }

        is EpisodesUiEvent.AdsUnlockError -> {
            showAdsUnlockError.value = true
        }
    }
}
