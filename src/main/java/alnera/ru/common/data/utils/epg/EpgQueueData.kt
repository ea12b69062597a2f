package alnera.ru.common.data.utils.epg

import alnera.ru.common.domain.models.epg.QueueChannelData

/**
 * A queued programme guide load.
 */
data class EpgQueueData(
    val queueChannelData: QueueChannelData,
    val epgDuration: EpgDuration,
)
