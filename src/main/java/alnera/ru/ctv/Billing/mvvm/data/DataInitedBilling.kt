package alnera.ru.ctv.Billing.mvvm.data

import alnera.ru.domain.utils.LogD

/**
 * Billing once it has started and the subscription state is known.
 */
data class DataInitedBilling(
    val dataInitBilling: DataInitBilling,
    val dataSubscribed: DataSubscribed,
) {
    val isHasSubsribed: Boolean get() = dataSubscribed.isHasSubscribed

    /** Logs the state billing reached (the series mini app's screens follow it). */
    suspend fun observeBilling() {
        LogD.d("subscription", "inited ${dataInitBilling.initServicesMap}, subscribed $isHasSubsribed")
    }
}
