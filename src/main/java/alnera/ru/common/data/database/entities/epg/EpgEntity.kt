package alnera.ru.common.data.database.entities.epg

/**
 * One programme of a channel, a row of the `epg` table; times are epoch milliseconds, dateEpg the
 * EPG day it was delivered in.
 */
data class EpgEntity(
    val id: Long,
    val channelId: Long,
    val epgId: Long,
    val timeStart: Long,
    val timeStop: Long,
    val dateEpg: String,
    val dateTitle: String,
    val title: String,
    val subTitle: String,
    val description: String,
    val rating: Int?,
    val videoUrl: String,
    val adsCode: String?,
    val previewUrl: String?,
    val dayDiff: Int,
    val mskDateTimeStart: String,
    val genre: String,
)
