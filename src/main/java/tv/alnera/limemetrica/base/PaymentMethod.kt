/*
 * Each constant carries a name string from BasePurchaseEventsResources that identifies the payment
 * method in purchase events.
 */
package tv.alnera.limemetrica.base

import tv.alnera.limemetrica.BasePurchaseEventsResources

/**
 * How a subscription was paid.
 */
enum class PaymentMethod(val value: String) {
    Sbp(BasePurchaseEventsResources.SBPName),
    BankCard(BasePurchaseEventsResources.BankCardName),
    SberPay(BasePurchaseEventsResources.SperPayName),
}
