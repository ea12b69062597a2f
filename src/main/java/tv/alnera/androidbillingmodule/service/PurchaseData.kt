package tv.alnera.androidbillingmodule.service

/**
 * A subscription the user holds: its product, its pack's name, when it ends (epoch ms, 0 when the
 * store does not say) and whether it was cancelled (it then ends at that time).
 */
data class PurchaseData(
    val sku: String,
    val packName: String,
    val purchaseTimeEnd: Long,
    val isCanceled: Boolean,
)
