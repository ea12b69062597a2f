package alnera.ru.common.data.api.request.billing

import com.squareup.moshi.Json

/**
 * The answer of subscription: the ids of the packs the user holds.
 */
data class YMPurchaseParser(
    @Json(name = "packs")
    val packs: List<Long> = emptyList(),
)
