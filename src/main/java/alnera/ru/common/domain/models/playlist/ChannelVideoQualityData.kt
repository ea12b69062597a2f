package alnera.ru.common.domain.models.playlist

/**
 * The video quality the user chose for a channel.
 */
data class ChannelVideoQualityData(
    val channelId: Long,
    val quality: String,
)
