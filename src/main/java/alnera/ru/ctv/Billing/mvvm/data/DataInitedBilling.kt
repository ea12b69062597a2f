package alnera.ru.ctv.Billing.mvvm.data

/**
 * Billing once it has started and the subscription state is known.
 */
data class DataInitedBilling(
    val dataInitBilling: DataInitBilling,
    val dataSubscribed: DataSubscribed,
)
