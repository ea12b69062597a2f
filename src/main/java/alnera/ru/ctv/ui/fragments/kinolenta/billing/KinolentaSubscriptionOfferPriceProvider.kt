package alnera.ru.ctv.ui.fragments.kinolenta.billing

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.ctv.Billing.mvvm.data.DataInitedBilling
import tv.alnera.androidbillingmodule.service.EnumPaymentService

/** The price the subscription offer shows: still unknown, the pack's own (YooMoney), or the store's. */
sealed interface KinolentaSubscriptionOfferPriceState {
    data object Loading : KinolentaSubscriptionOfferPriceState

    data object YooMoney : KinolentaSubscriptionOfferPriceState

    data class Store(val price: String, val currencyCode: String) : KinolentaSubscriptionOfferPriceState
}

/**
 * The offer's price from the payment service that started: the store's price of its subscription,
 * or, with YooMoney, the price of the pack from the client settings.
 */
class KinolentaSubscriptionOfferPriceProvider(private val billing: Billing) {
    private val state = mutableStateOf<KinolentaSubscriptionOfferPriceState>(KinolentaSubscriptionOfferPriceState.Loading)
    val priceState: State<KinolentaSubscriptionOfferPriceState> = state

    fun observe(owner: LifecycleOwner, inited: DataInitedBilling) {
        val services = inited.dataInitBilling.initServicesMap
        when {
            services[EnumPaymentService.google] == true -> billing.getLiveDataPurchase(EnumPaymentService.google).observe(owner) { purchase ->
                purchase.skuDetailsMap?.values?.firstOrNull()?.let {
                    state.value = KinolentaSubscriptionOfferPriceState.Store(it.price, it.priceCurrencyCode)
                }
            }
            services[EnumPaymentService.yooMoneyWebView] == true -> state.value = KinolentaSubscriptionOfferPriceState.YooMoney
        }
    }
}
