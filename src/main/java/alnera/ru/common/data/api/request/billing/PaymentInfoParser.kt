package alnera.ru.common.data.api.request.billing

import com.squareup.moshi.Json

/**
 * The answer of get-payment: the payment's state.
 */
data class PaymentInfoParser(
    @Json(name = "payment_id")
    val paymentId: String,
    @Json(name = "status")
    val status: String,
)
