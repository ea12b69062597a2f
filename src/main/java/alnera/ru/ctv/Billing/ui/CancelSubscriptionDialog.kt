/*
 * Confirms cancelling the subscription in an AlertDialog. Only the confirm button posts a fragment
 * result, and it posts it on the parent FragmentManager, so only a listener registered there for
 * "cancel_subscription_request_key" receives it.
 */
package alnera.ru.ctv.Billing.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import alnera.ru.ctv.R

/**
 * Asks whether to cancel the subscription; a yes is the result "cancel_subscription_request_key".
 */
class CancelSubscriptionDialog : DialogFragment() {

    /**
     * The result bundle is empty because the key alone is the signal. The keep button has no
     * listener, so it just closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.cancel_subscription_title)
        .setMessage(R.string.cancel_subscription_message)
        .setPositiveButton(R.string.cancel_subscription_confirm) { _, _ ->
            parentFragmentManager.setFragmentResult("cancel_subscription_request_key", bundleOf())
        }
        .setNegativeButton(R.string.cancel_subscription_keep, null)
        .create()

    companion object {
        // Lets Java call CancelSubscriptionDialog.newInstance() with no Companion.
        @JvmStatic
        fun newInstance() = CancelSubscriptionDialog()
    }
}
