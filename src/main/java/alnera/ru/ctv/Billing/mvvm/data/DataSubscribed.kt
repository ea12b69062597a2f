package alnera.ru.ctv.Billing.mvvm.data

import tv.alnera.androidbillingmodule.service.PurchaseData

/**
 * The subscription state a payment service reported: from the subscriptions it holds (the one that
 * ends last counts), from its error (none), or, with no answer, from the state billing reported
 * last (no product then).
 */
class DataSubscribed private constructor(
    val isHasSubscribed: Boolean,
    private val purchase: PurchaseData?,
    val error: String?,
) {
    constructor(purchasesMap: Map<String, PurchaseData>) : this(
        purchasesMap.isNotEmpty(), purchasesMap.values.maxByOrNull { it.purchaseTimeEnd }, null,
    )

    constructor(error: String?) : this(false, null, error ?: "")

    constructor(isHasSubscriptionCache: Boolean) : this(isHasSubscriptionCache, null, null)

    val sku_id: String? get() = purchase?.sku

    val packName: String? get() = purchase?.packName

    /** When the subscription ends (epoch ms), null when unknown. */
    val purchaseTimeEnd: Long? get() = purchase?.purchaseTimeEnd?.takeIf { it > 0 }

    val isCanceled: Boolean get() = purchase?.isCanceled == true
}
