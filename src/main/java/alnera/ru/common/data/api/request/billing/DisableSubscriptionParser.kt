/*
 * Holds a required success flag and a nullable message, returned by disableSubscription.
 */
package alnera.ru.common.data.api.request.billing

import com.squareup.moshi.Json

class DisableSubscriptionParser (
    @Json(name = "success")
    val success: Boolean,
    @Json(name = "message")
    val message: String?
)
