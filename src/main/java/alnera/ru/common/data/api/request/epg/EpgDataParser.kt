package alnera.ru.common.data.api.request.epg

import com.squareup.moshi.Json

/**
 * One programme of an EPG day; times are epoch seconds. title is replaced by the channel name for
 * placeholder programmes.
 */
data class EpgDataParser(
    @Json(name = "id")
    val id: Long,
    @Json(name = "epg_id")
    val epgId: Long = 0L,
    @Json(name = "timestart")
    val timeStart: Long,
    @Json(name = "timestop")
    val timeStop: Long,
    @Json(name = "title")
    var title: String,
    @Json(name = "sub_title")
    val subTitle: String? = null,
    @Json(name = "description")
    val description: String = "",
    @Json(name = "rating")
    val rating: Int? = null,
    @Json(name = "video_url")
    val videoUrl: String = "",
    @Json(name = "ad_category_code")
    val adCategoryCode: String? = null,
    @Json(name = "preview")
    val preview: String? = null,
    @Json(name = "day_diff")
    val dayDiff: Int = 0,
    @Json(name = "msk_datetime_start")
    val mskDateTimeStart: String = "",
    @Json(name = "category")
    val category: List<String> = emptyList(),
)
