/*
 * Converts EPG network parser objects into EpgEntity rows and turns stored entities into EpgData
 * display models, optionally grouped by day. Parser times are multiplied by 1000 on the way in, so
 * every entity time is in milliseconds and is compared with TimeUtil.getCurrentTime. Each EpgData
 * gets a Current/Past/Future status from that clock, plus formatted start and stop times, time
 * left and progress from EpgUtils. The layout builders first derive day buckets from the ordered
 * entities, then put each mapped program into the bucket whose half-open range holds its raw start
 * time.
 */
package alnera.ru.common.data.utils.epg

import alnera.ru.common.data.api.dto.EpgValvoroParser
import alnera.ru.common.data.api.request.epg.EpgDataParser
import alnera.ru.common.data.api.request.epg.EpgParser
import alnera.ru.common.data.api.request.epg.EpgResponseParser
import alnera.ru.common.data.database.entities.epg.EpgEntity
import alnera.ru.common.domain.models.epg.DayData
import alnera.ru.common.domain.models.epg.DayLayout
import alnera.ru.common.domain.models.epg.EpgData
import alnera.ru.common.domain.models.epg.EpgDayTypeData
import alnera.ru.common.domain.models.epg.EpgDayTypeDataOld
import alnera.ru.common.domain.models.epg.EpgLayout
import alnera.ru.common.domain.models.epg.TimeStatus
import alnera.ru.common.domain.utils.TimeUtil

/**
 * Equals 86,400,000, which fits in Int. Callers widen the day count to Long before multiplying, so
 * 30 days (2,592,000,000) cannot overflow.
 */
const val MILLIS_IN_DAY = 24 * 60 * 60 * 1000

fun EpgResponseParser.mapToEpgEntityList(channelId: Long): List<EpgEntity> {
    return epg.mapToEpgEntityList(channelId)
}

/**
 * Flattens days into one list: each data entry gets its parent's date and dateTitle, and the order
 * is kept, with one day's programs before the next day's. An empty list gives an empty result.
 */
fun List<EpgParser>.mapToEpgEntityList(channelId: Long): List<EpgEntity> {
    val entityList = mutableListOf<EpgEntity>()
    for (epgParser in this) {
        for (epgDataParser in epgParser.data) {
            with(epgDataParser) {
                entityList.add(mapToEpgEntity(channelId, epgParser.date, epgParser.dateTitle))
            }
        }
    }
    return entityList
}

/**
 * For a program from 1,000 to 2,000 ms, a clock at 1,500 gives Current. At 2,000 the stop bound is
 * exclusive, so it gives Past, provided the start is inside the archive window.
 */
fun EpgEntity.getTimeStatus(
    timeDiff: Long,
    timeStrategy: TimeUtil.TimeStrategy,
    tz: Int,
    archiveDuration: Int
): TimeStatus {
    val currentTime = TimeUtil.getCurrentTime(
        timeDiff = timeDiff,
        tz = tz,
        timeStrategy = timeStrategy
    )
    // With archiveDuration 7 and currentTime T, programs that started at or after T − 604,800,000
    // ms can be Past.
    val archiveStartTime = currentTime - archiveDuration.toLong() * MILLIS_IN_DAY
    // Current is checked first. Past also needs the program to have started within the last
    // archiveDuration days. Every other case goes to else.
    val status = when {
        (timeStart <= currentTime) && (currentTime < timeStop) -> {
            TimeStatus.Current
        }

        (timeStop <= currentTime) && (timeStart >= archiveStartTime) -> {
            TimeStatus.Past
        }

        else -> {
            TimeStatus.Future
        }
    }

    return status
}

private fun EpgEntity.isCurrent(
    timeDiff: Long,
    timeStrategy: TimeUtil.TimeStrategy,
    tz: Int
): Boolean {
    return EpgUtils.isCurrentProgramValid(
        epgEntity = this,
        timeDiff = timeDiff,
        timeStrategy = timeStrategy,
        tz = tz
    )
}

/**
 * Title "News" with subTitle "Evening" gives "News. Evening". An empty subTitle leaves the title
 * unchanged. Entities built here never hold a null subTitle.
 */
private fun appendSubTitle(entity: EpgEntity): String {
    return entity.title + if (entity.subTitle.isNotEmpty()) {
        ". ${entity.subTitle}"
    } else {
        ""
    }
}

/**
 * The status is computed once and reused as the isCurrent flag for time-left. The entity's own
 * fields are copied into EpgData unchanged, apart from the joined title.
 */
fun EpgEntity.mapToEpgData(
    timeDiff: Long,
    tz: Int,
    timeStrategy: TimeUtil.TimeStrategy,
    isPlaceholder: Boolean,
    archiveDuration: Int,
): EpgData {
    val timeStatus = getTimeStatus(
        timeDiff = timeDiff,
        tz = tz,
        timeStrategy = timeStrategy,
        archiveDuration = archiveDuration
    )
    val timeStart = EpgUtils.getProgramTime(
        time = timeStart,
        timeDiff = timeDiff,
        tz = tz,
        timeStrategy = timeStrategy
    )
    val timeStop = EpgUtils.getProgramTime(
        time = timeStop,
        timeDiff = timeDiff,
        tz = tz,
        timeStrategy = timeStrategy
    )
    // From here on, the names timeStart and timeStop refer to the locals returned by
    // getProgramTime, so the raw millisecond times are read through this.
    val timeLeftData = EpgUtils.getTimeLeft(
        end = this.timeStop,
        timeDiff = timeDiff,
        isCurrent = timeStatus == TimeStatus.Current,
        tz = tz,
        timeStrategy = timeStrategy
    )
    val progress = EpgUtils.getProgramProgress(
        epgEntity = this,
        timeDiff = timeDiff,
        tz = tz,
        timeStrategy = timeStrategy
    )

    return EpgData(
        id = this.id,
        timeStart = this.timeStart,
        timeStop = this.timeStop,
        title = appendSubTitle(this),
        description = this.description,
        rating = this.rating,
        adCategoryCode = this.adsCode,
        previewUrl = this.previewUrl,
        channelId = this.channelId,
        timeStatus = timeStatus,
        videoUrl = this.videoUrl,
        timeLeft = timeLeftData,
        timeStartFormat = timeStart,
        timeStopFormat = timeStop,
        progress = progress,
        mskDateTimeStart = this.mskDateTimeStart,
        genre = this.genre,
        isPlaceholder = isPlaceholder
    )
}

/**
 * Second values become milliseconds, for example 1,700,000,000 → 1,700,000,000,000. A null
 * subTitle becomes "" and an empty preview becomes null. Genre is the first category, or "" when
 * there are no categories.
 */
fun EpgDataParser.mapToEpgEntity(channelId: Long, date: String, dateTitle: String): EpgEntity {
    val epgEntity = EpgEntity(
        id = this.id,
        channelId = channelId,
        epgId = epgId,
        timeStart = timeStart * 1000L,
        timeStop = timeStop * 1000L,
        dateEpg = date,
        dateTitle = dateTitle,
        title = this.title,
        subTitle = this.subTitle ?: "",
        description = this.description,
        rating = this.rating,
        videoUrl = videoUrl,
        adsCode = adCategoryCode,
        previewUrl = this.preview?.ifEmpty { null },
        dayDiff = dayDiff,
        mskDateTimeStart = mskDateTimeStart,
        genre = this.category.firstOrNull() ?: ""
    )
    return epgEntity
}

/**
 * One EpgData per entity, in the same order, all built with the same clock and archive settings.
 */
fun List<EpgEntity>.mapToEpgDataList(
    timeDiff: Long,
    tz: Int,
    timeStrategy: TimeUtil.TimeStrategy,
    isPlaceholder: Boolean,
    archiveDuration: Int
): List<EpgData> {
    val list = mutableListOf<EpgData>()
    for (i in this.indices) {
        val item = this[i].mapToEpgData(
            timeDiff = timeDiff,
            tz = tz,
            timeStrategy = timeStrategy,
            isPlaceholder = isPlaceholder,
            archiveDuration = archiveDuration
        )
        list.add(item)
    }
    return list
}

// Skips programs before the one currently on air, then keeps the rest.
fun List<EpgEntity>.mapToEpgCurrentToDaily(
    timeDiff: Long,
    tz: Int,
    timeStrategy: TimeUtil.TimeStrategy,
    isPlaceholder: Boolean,
    archiveDuration: Int
): List<EpgData> {
    val list = mutableListOf<EpgData>()
    // Once set, this latch keeps every later entity whatever its times. If no entity is on air,
    // the result is empty.
    var isStarted = false
    for (i in this.indices) {
        // The clock is read again for each entity, so the time can move forward while the loop
        // runs.
        val timeTemp = TimeUtil.getCurrentTime(
            timeDiff = timeDiff,
            tz = tz,
            timeStrategy = timeStrategy,
        )
        // && binds tighter than ||, so the test means "on air now, or a match was already found".
        // For entities 8–9, 9–10 and 10–11 with the clock at 9:30, the last two are kept.
        if ((this[i].timeStart <= timeTemp) && (timeTemp < this[i].timeStop) || isStarted) {
            isStarted = true
            val item = this[i].mapToEpgData(
                timeDiff = timeDiff,
                tz = tz,
                timeStrategy = timeStrategy,
                isPlaceholder = isPlaceholder,
                archiveDuration = archiveDuration
            )
            list.add(item)
        }
    }
    return list
}

/**
 * Produces one EpgDayTypeData per day bucket. Every day filters the whole mapped list, so the cost
 * grows with days × programs.
 */
fun List<EpgEntity>.mapToEpgLayoutData(
    timeDiff: Long,
    tz: Int,
    timeStrategy: TimeUtil.TimeStrategy,
    isPlaceholder: Boolean,
    archiveDuration: Int,
): List<EpgDayTypeData> {
    val dayDataList = this.filterToDayDataList(
        timeDiff = timeDiff,
        tz = tz,
        timeStrategy = timeStrategy
    )
    val epgDataList = this.mapToEpgDataList(
        timeDiff = timeDiff,
        tz = tz,
        timeStrategy = timeStrategy,
        isPlaceholder = isPlaceholder,
        archiveDuration = archiveDuration
    )

    val resultList: MutableList<EpgDayTypeData> = mutableListOf()

    dayDataList.forEach { dayData ->
        val epgsByDay = epgDataList.getEpgListByDay(dayData)
        resultList.add(
            EpgDayTypeData(
                day = dayData,
                epgList = epgsByDay
            )
        )
    }

    return resultList
}

private fun List<EpgData>.getEpgListByDay(data: DayData): List<EpgData> {
    // Half-open range: a program starting exactly at timeEnd goes to the next day's bucket.
    return this.filter { item -> item.timeStart in data.timeStart..<data.timeEnd }
}

/**
 * Produces a flat list in which each DayLayout header is followed by that day's EpgLayout rows.
 * Two days with 3 and 2 programs give 7 entries.
 */
fun List<EpgEntity>.mapToEpgLayoutDataOld(
    timeDiff: Long,
    tz: Int,
    timeStrategy: TimeUtil.TimeStrategy,
    isPlaceholder: Boolean,
    archiveDuration: Int
): List<EpgDayTypeDataOld> {
    val dayDataList = this.filterToDayDataList(
        timeDiff = timeDiff,
        tz = tz,
        timeStrategy = timeStrategy
    )
    val epgDataList = this.mapToEpgDataList(
        timeDiff = timeDiff,
        tz = tz,
        timeStrategy = timeStrategy,
        isPlaceholder = isPlaceholder,
        archiveDuration = archiveDuration
    )

    val resultList: MutableList<EpgDayTypeDataOld> = mutableListOf()

    dayDataList.forEach { dayData ->
        resultList.add(
            DayLayout(
                day = dayData
            )
        )
        val epgsByDay = epgDataList.getEpgListByDayOld(dayData)
        resultList.addAll(epgsByDay.map { epgData ->
            EpgLayout(
                epg = epgData
            )
        })
    }

    return resultList
}

private fun List<EpgData>.getEpgListByDayOld(data: DayData): List<EpgData> {
    // The same half-open test as getEpgListByDay, written as two comparisons.
    return this.filter { it.timeStart >= data.timeStart && it.timeStart < data.timeEnd }
}

/**
 * Walks the entities in order and opens a new day only when an entity starts at or after the last
 * day's end. The first entity always opens one, because the starting bound is 0. For entities at
 * day-1 10:00, day-1 12:00 and day-2 01:00, only the first and third open days. Each day takes its
 * dateTitle and dayDiff from the entity that opened it.
 */
private fun List<EpgEntity>.filterToDayDataList(
    timeDiff: Long,
    tz: Int,
    timeStrategy: TimeUtil.TimeStrategy,
): List<DayData> {
    // mutableSetOf keeps insertion order, so lastOrNull returns the most recently added day, and
    // an equal DayData is stored only once.
    val dayDataList: MutableSet<DayData> = mutableSetOf()
    for (i in this.indices) {
        val previousItemTimeStopMsk = dayDataList.lastOrNull()?.timeEnd ?: 0L
        if (previousItemTimeStopMsk <= this[i].timeStart) {
            val startOfDayTimestamp = TimeUtil.getStartOfDayTimestamp(
                timeOfDay = this[i].timeStart,
                tz = tz
            )
            val endOfDayTimestamp = TimeUtil.getDayEndTimestamp(
                timeOfDay = this[i].timeStart,
                tz = tz
            )
            val currentTime = TimeUtil.getCurrentTime(
                timeDiff = timeDiff,
                tz = tz,
                timeStrategy = timeStrategy
            )
            // The range starts at startOfDay, so the exact start-of-day instant counts as today.
            // The end is exclusive.
            val isToday = currentTime in startOfDayTimestamp..<endOfDayTimestamp
            val day = DayData(
                dateTitle = this[i].dateTitle,
                timeStart = startOfDayTimestamp,
                timeEnd = endOfDayTimestamp,
                isToday = isToday,
                dayDiff = this[i].dayDiff,
            )
            dayDataList.add(day)
        }
    }

    return dayDataList.toList()
}

/**
 * Converts seconds to milliseconds and derives dateEpg from the start time in milliseconds.
 * dateTitle is filled with the program title. Fields that the parser does not provide get "", null
 * or 0, so appendSubTitle later returns the title alone.
 */
fun List<EpgValvoroParser>.mapToEpgEntity(channelId: Long): List<EpgEntity> {
    val entityList = mutableListOf<EpgEntity>()
    for (epgParser in this) {
        val entity = EpgEntity(
            id = epgParser.id,
            channelId = channelId,
            epgId = epgParser.epgId,
            timeStart = epgParser.timeStart * 1000L,
            timeStop = epgParser.timeStop * 1000L,
            dateEpg = EpgUtils.getDateFromEpgTimeStart(timestamp = epgParser.timeStart * 1000L),
            dateTitle = epgParser.title,
            title = epgParser.title,
            subTitle = "",
            description = epgParser.description,
            rating = epgParser.rating,
            videoUrl = "",
            adsCode = null,
            previewUrl = null,
            dayDiff = 0,
            mskDateTimeStart = "",
            genre = ""
        )
        entityList.add(entity)
    }
    return entityList
}
