package alnera.ru.ctv.ui.utils

import alnera.ru.common.models.epg.QueueChannelData
import alnera.ru.domain.models.playlist.ChannelData

/**
 * Builds queue data with archive disabled: dayArchive is 0 and withArchive false whatever the
 * channel holds.
 */
fun ChannelData.mapToQueueChannelData(): QueueChannelData {
    return QueueChannelData(

        id = id.toLong(),
        timeZone = streamTimeZone,
        channelName = ruName,
        dayArchive = 0,
        hasEpg = hasEpg,
        withArchive = false
    )
}

/**
 * Same as mapToQueueChannelData, but carries the channel's own archive depth and flag.
 */
fun ChannelData.mapToQueueWithArchive(): QueueChannelData {
    return QueueChannelData(
        id = id.toLong(),
        timeZone = streamTimeZone,
        channelName = ruName,
        dayArchive = dayArchive,
        hasEpg = hasEpg,
        withArchive = withArchive
    )
}
