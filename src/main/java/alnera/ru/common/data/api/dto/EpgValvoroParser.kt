package alnera.ru.common.data.api.dto

import com.squareup.moshi.Json

/**
 * One programme of the partner's ("valvoro") EPG; times are epoch seconds.
 */
data class EpgValvoroParser(
    @Json(name = "id")
    val id: Long,
    @Json(name = "epg_id")
    val epgId: Long = 0L,
    @Json(name = "timestart")
    val timeStart: Long,
    @Json(name = "timestop")
    val timeStop: Long,
    @Json(name = "title")
    val title: String,
    @Json(name = "description")
    val description: String = "",
    @Json(name = "rating")
    val rating: Int? = null,
)
