package alnera.ru.ctv.Billing.mvvm.data

import alnera.ru.ctv.Billing.StatusBilling
import tv.alnera.androidbillingmodule.service.SkuDetailData

/**
 * The products a payment service offers, by id, or the billing state that kept it from saying.
 */
data class DataPurchase(
    val skuDetailsMap: Map<String, SkuDetailData>?,
    val statusBilling: StatusBilling,
) {
    /** Why no products are known; null when they are. */
    val error: String?
        get() = if (statusBilling == StatusBilling.OK) null else statusBilling.name
}
