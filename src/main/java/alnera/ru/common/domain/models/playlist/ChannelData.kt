/*
 * Immutable record of one channel: its identifiers, stream path, optional image and quality data,
 * and flags.
 */
package alnera.ru.common.domain.models.playlist

data class ChannelData(
    val channelId: Long,
    val name: String,
    val categoryId: Long,
    val livePath: String,
    val imageUrl: String?,
    val isDemo: Boolean,
    val isPublic: Boolean,
    val channelTimeZone: Int,
    val isFavorite: Boolean,
    val videoQualityData: ChannelVideoQualityData? = null
)
