/*
 * Holds the same success and message fields; restoreSubscription responses are parsed into it.
 */
package alnera.ru.common.data.api.request.billing

import com.squareup.moshi.Json

class DisableSubscriptionRequestData(
    @Json(name = "success")
    val success: Boolean,
    @Json(name = "message")
    val message: String?,
)
