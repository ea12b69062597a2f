package alnera.ru.ctv.Billing.ui

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import kotlinx.coroutines.CoroutineScope

import alnera.ru.domain.models.config.PackData
import alnera.ru.mathlibrary.TLoader
import tv.alnera.androidbillingmodule.service.TransferDeviceListData

/** Focuses view and opens the on-screen keyboard for it. */
fun View.requestFocusAndShowKeyboard(activity: Activity) {
    requestFocus()
    post {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}

@JvmName("requestFocusAndShowKeyboardOn")
fun requestFocusAndShowKeyboard(view: View, activity: Activity) = view.requestFocusAndShowKeyboard(activity)

/** Shows the text of res underlined, as a link. */
fun setUnderlineText(textView: TextView, @StringRes res: Int) {
    textView.text = SpannableString(textView.context.getString(res)).apply { setSpan(UnderlineSpan(), 0, length, 0) }
}

/** After a purchase has ended either way: back to the subscription screen, which shows the state. */
fun subscriptionResumedBlock(fragment: BuySubscriptionFragment) {
    fragment.parentFragmentManager.popBackStack()
}

/**
 * What the transfer screen does with the server's answer once it is shown again: nothing without
 * an answer (billing has told the user), back to the subscription screen once the subscription
 * moves, else the server's message under the address (with the wait before the next try when the
 * tries are used up, in seconds: the number in the message, else a minute).
 */
fun EmailTransferSubscriptionResume(
    data: TransferDeviceListData?,
    fragment: EmailTransferSubscriptionFragment,
    email: String,
    pack: PackData?,
): suspend CoroutineScope.() -> Unit = {
    when {
        data == null -> Unit
        data.success -> fragment.parentFragmentManager.popBackStack()
        else -> {
            fragment.setErrorText(TLoader.getTheme(fragment.requireContext()), data.message)
            if (data.message.contains("Достигнут лимит попыток")) {
                fragment.unBlockTimer(Regex("\\d+").find(data.message)?.value?.toLong() ?: 60L)
            }
        }
    }
}
