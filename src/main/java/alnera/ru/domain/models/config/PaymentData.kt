package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * The payment method the server offers, one row of `payment`; id 0 is given by the table.
 */
data class PaymentData(
    @Json(name = "id")
    val id: Int = 0,
    @Json(name = "payment_method")
    val paymentMethod: String = "",
    @Json(name = "payment_method_url")
    val paymentMethodUrl: String = "",
)
