package alnera.ru.common.data.api.request.billing

import com.squareup.moshi.Json

/**
 * The answer of payment: the created payment and the page where the user confirms it.
 */
data class ConfirmationParser(
    @Json(name = "payment_id")
    val paymentId: String,
    @Json(name = "confirmation_url")
    val confirmationUrl: String,
)
