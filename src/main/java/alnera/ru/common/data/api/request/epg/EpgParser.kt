/*
 * Moshi-mapped EPG day holding a date, a display title and its entries; data defaults to an empty
 * list.
 */
package alnera.ru.common.data.api.request.epg

import com.squareup.moshi.Json

data class EpgParser(
    @Json(name = "date")
    val date: String,

    @Json(name = "title")
    val dateTitle: String,

    @Json(name = "data")
    val data: List<EpgDataParser> = emptyList()
)
