package alnera.ru.ctv.ui.utils

import alnera.ru.common.domain.models.epg.DayData
import alnera.ru.common.domain.models.epg.EpgData
import alnera.ru.common.domain.models.epg.EpgDayTypeData
import alnera.ru.common.domain.models.epg.QueueChannelData
import alnera.ru.common.domain.models.epg.TimeStatus
import alnera.ru.common.models.epg.DayData as ScreenDayData
import alnera.ru.common.models.epg.EpgData as ScreenEpgData
import alnera.ru.common.models.epg.EpgDayTypeData as ScreenEpgDayTypeData
import alnera.ru.domain.models.playlist.ChannelData

/**
 * Builds queue data with archive disabled: dayArchive is 0 and hasArchive false whatever the
 * channel holds.
 */
fun ChannelData.mapToQueueChannelData(): QueueChannelData {
    return QueueChannelData(

        id = id.toLong(),
        tz = streamTimeZone,
        name = ruName,
        dayArchive = 0,
        hasEpg = hasEpg,
        hasArchive = false
    )
}

/**
 * Same as mapToQueueChannelData, but carries the channel's own archive depth and flag.
 */
fun ChannelData.mapToQueueWithArchive(): QueueChannelData {
    return QueueChannelData(
        id = id.toLong(),
        tz = streamTimeZone,
        name = ruName,
        dayArchive = dayArchive,
        hasEpg = hasEpg,
        hasArchive = withArchive
    )
}

/**
 * A programme as the screens show it; the one on air is marked current.
 */
fun EpgData.mapToScreenEpgData(): ScreenEpgData = ScreenEpgData(
    id = id,
    timeStart = timeStart,
    timeStop = timeStop,
    title = title,
    description = description,
    rating = rating,
    adCode = adCategoryCode,
    previewUrl = previewUrl,
    channelId = channelId,
    isCurrent = timeStatus == TimeStatus.Current,
    timeLeftData = timeLeft,
    startProgramTime = timeStartFormat,
    endProgramTime = timeStopFormat,
    progress = progress,
)

/**
 * A guide day as the screens show it; today is the current day.
 */
fun DayData.mapToScreenDayData(): ScreenDayData = ScreenDayData(dateTitle, timeStart, timeEnd, isToday, dayDiff)

fun EpgDayTypeData.mapToScreenEpgDayTypeData(): ScreenEpgDayTypeData =
    ScreenEpgDayTypeData(day.mapToScreenDayData(), epgList.map { it.mapToScreenEpgData() })
