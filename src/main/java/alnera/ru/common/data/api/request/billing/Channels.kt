package alnera.ru.common.data.api.request.billing

import com.squareup.moshi.Json

/**
 * A channel of a pack.
 */
data class Channels(
    @Json(name = "id")
    val id: Long,
)
