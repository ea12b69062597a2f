package alnera.ru.common.data.api.request.billing

import com.squareup.moshi.Json

/**
 * A video-on-demand service of a pack.
 */
data class VodService(
    @Json(name = "id")
    val id: Int,
)
