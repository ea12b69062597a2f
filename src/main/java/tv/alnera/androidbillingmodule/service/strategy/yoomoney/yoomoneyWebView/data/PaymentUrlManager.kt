package tv.alnera.androidbillingmodule.service.strategy.yoomoney.yoomoneyWebView.data

import android.content.Context

/**
 * Keeps the address of the payment pages, for the YooMoney web view that opens them.
 */
class PaymentUrlManager private constructor(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun savePaymentUrl(url: String) = preferences.edit().putString(PAYMENT_URL, url).apply()

    companion object {
        private const val PREFERENCES = "payment_url_manager"
        private const val PAYMENT_URL = "payment_url"

        @JvmStatic
        fun getInstance(context: Context): PaymentUrlManager = PaymentUrlManager(context.applicationContext)
    }
}
