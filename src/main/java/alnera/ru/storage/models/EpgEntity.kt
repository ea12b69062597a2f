/*
 * Immutable record of one listing for a channel: start and stop times, date texts, title,
 * description and video URL; rating, adsCode and previewUrl may be null.
 */
package alnera.ru.storage.models

data class EpgEntity(
    val id: Long,
    val channelId: Long,
    val epgId: Long,
    val timeStart: Long,
    val timeStop: Long,
    val date: String,
    val dateTitle: String,
    val title: String,
    val description: String,
    val rating: Int?,
    val videoUrl: String,
    val adsCode: String?,
    val previewUrl: String?,
    val dayDiff: Int,
)
