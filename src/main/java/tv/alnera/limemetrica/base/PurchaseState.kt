/*
 * Each constant is a failure reason whose string value comes from BasePurchaseEventsResources and
 * is used when a failed purchase is reported.
 */
package tv.alnera.limemetrica.base

import tv.alnera.limemetrica.BasePurchaseEventsResources

/**
 * Why a purchase failed.
 */
enum class PurchaseState(val value: String) {
    SkuUnavailable(BasePurchaseEventsResources.skuUnavailable),
    BillingError(BasePurchaseEventsResources.billingError),
    PaymentFailed(BasePurchaseEventsResources.paymentFailed),
    SubscribedAlready(BasePurchaseEventsResources.subscribedAlreadyName),
}
