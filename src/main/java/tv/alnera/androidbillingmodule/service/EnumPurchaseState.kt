package tv.alnera.androidbillingmodule.service

/**
 * How a purchase ended: bought, given up by the user, refused by the payment, the store unavailable
 * or not knowing the product, or no web view to show a payment page in.
 */
enum class EnumPurchaseState {
    PURCHASED,
    CANCELED,
    PAYMENT_FAILED,
    BILLING_UNAVAILABLE,
    SKU_UNAVAILABLE,
    NO_WEBVIEW,
}
