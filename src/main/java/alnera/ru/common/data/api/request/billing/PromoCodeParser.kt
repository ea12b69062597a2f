package alnera.ru.common.data.api.request.billing

import com.squareup.moshi.Json

/**
 * The answer of check-promo and activate-promocode: whether the promo code holds, and the server's
 * message.
 */
data class PromoCodeParser(
    @Json(name = "success")
    val success: Boolean,
    @Json(name = "message")
    val message: String? = null,
)
