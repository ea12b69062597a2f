/*
 * Derives program guide views from a list of EpgEntity ordered by start time: the current and next
 * program, watch progress, time remaining, formatted clock times, and whether the schedule covers
 * whole days without gaps. Each time-sensitive method gets "now" from TimeUtil using the same
 * timeDiff, tz and TimeStrategy values, so callers should pass consistent values to get matching
 * results. getCurrentAndNextEpg finds the current program, derives the next one from it, and maps
 * both to EpgData. isDaysValid slices the list into one piece per day and checks each piece with
 * isValidDailyEpg.
 */
package alnera.ru.common.data.utils.epg

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import alnera.ru.common.data.database.entities.epg.EpgEntity
import alnera.ru.common.domain.models.epg.EpgData
import alnera.ru.common.domain.models.epg.PairEpgData
import alnera.ru.common.domain.models.epg.TimeLeftData
import alnera.ru.common.domain.utils.TimeUtil
import alnera.ru.common.domain.utils.TimeUtil.TimeStrategy

private const val TIME_PATTERN = "HH:mm"

const val EPG_LIMIT = 4

/**
 * Milliseconds in a day, 86,400,000, used to step whole days from the current time.
 */
private const val DAY_IN_TIME_STAMP = 24 * 60 * 60 * 1000L

object EpgUtils {

    fun getCurrentAndNextEpg(
        epgList: List<EpgEntity>,
        timeDiff: Long,
        tz: Int,
        timeStrategy: TimeStrategy,
        isPlaceholder: Boolean,
        archiveDuration: Int,
    ): PairEpgData {
        val currentEpg = getCurrentEpg(
            epgList = epgList,
            timeDiff = timeDiff,
            timeStrategy = timeStrategy,
            tz = tz,
        )

        // The next program is found from the current one's position, so both lookups must see the
        // same list.
        val nextEpg = getNextEpg(
            epgList = epgList,
            currentEpg = currentEpg,
            timeDiff = timeDiff,
            timeStrategy = timeStrategy,
            tz = tz,
        )

        return PairEpgData(
            currentProgram = currentEpg?.mapToEpgData(
                timeDiff,
                tz,
                timeStrategy,
                isPlaceholder,
                archiveDuration,
            ),
            nextProgram = nextEpg?.mapToEpgData(
                timeDiff,
                tz,
                timeStrategy,
                isPlaceholder,
                archiveDuration,
            ),
        )
    }

    fun isValidDailyEpg(
        epgList: List<EpgEntity>,
        timeDiff: Long,
        tz: Int,
        timeStrategy: TimeStrategy,
        dayStart: Long = TimeUtil.getCurrentDayStartTimestamp(timeDiff, tz, timeStrategy),
        dayEnd: Long = TimeUtil.getCurrentDayEndTimestamp(timeDiff, tz, timeStrategy),
    ): Boolean {
        // Only the first and last entries are checked against the day bounds, so this relies on
        // the list being sorted. An empty list fails here.
        if (!(epgList.isNotEmpty() && epgList.first().timeStart <= dayStart
            && epgList.last().timeStop >= dayEnd)
        ) return false

        // Each entry must stop exactly where the next one starts, so any gap or overlap fails. A
        // single entry skips the loop.
        for (i in 1 .. epgList.lastIndex) {
            if (epgList[i - 1].timeStop != epgList[i].timeStart) {
                return false
            }
        }

        return true
    }

    private fun getNextEpg(epgList: List<EpgEntity>, currentEpg: EpgEntity?, timeDiff: Long, timeStrategy: TimeStrategy, tz: Int): EpgEntity? {
        return if (currentEpg == null) {
            // With no current program, the next one is the first that starts after now. If none
            // does, indexOfFirst gives -1 and getOrNull returns null.
            val index = epgList.indexOfFirst {
                it.timeStart > TimeUtil.getCurrentTime(timeDiff, tz, timeStrategy)
            }
            epgList.getOrNull(index)
        } else {
            // indexOf matches by equality. When the current program is the last entry,
            // getOrNull(index + 1) returns null.
            val index = epgList.indexOf(currentEpg)
            epgList.getOrNull(index + 1)
        }
    }

    fun getCurrentEpg(epgList: List<EpgEntity>, timeDiff: Long, timeStrategy: TimeStrategy, tz: Int) = epgList
        .find { isCurrentProgramValid(it, timeDiff, timeStrategy, tz) }

    fun isCurrentProgramValid(
        epgEntity: EpgEntity,
        timeDiff: Long,
        timeStrategy: TimeStrategy,
        tz: Int,
    ): Boolean = isCurrentProgramValid(timeStart = epgEntity.timeStart, timeStop = epgEntity.timeStop, timeDiff = timeDiff, timeStrategy = timeStrategy, tz = tz)

    fun isCurrentProgramValid(
        epgData: EpgData,
        timeDiff: Long,
        timeStrategy: TimeStrategy,
        tz: Int,
    ): Boolean = isCurrentProgramValid(timeStart = epgData.timeStart, timeStop = epgData.timeStop, timeDiff = timeDiff, timeStrategy = timeStrategy, tz = tz)

    private fun isCurrentProgramValid(
        timeStart: Long,
        timeStop: Long,
        timeDiff: Long,
        timeStrategy: TimeStrategy,
        tz: Int,
    ): Boolean {
        val currentTime = TimeUtil.getCurrentTime(timeDiff, tz, timeStrategy)

        // The interval is half-open: a program starting exactly now is current, but one stopping
        // exactly now is not.
        return timeStart <= currentTime && currentTime < timeStop
    }

    fun getProgramProgress(epgEntity: EpgEntity, timeDiff: Long, tz: Int, timeStrategy: TimeStrategy): Int? {
        val currentServerTime = TimeUtil.getCurrentTime(timeDiff, tz, timeStrategy)
        val timeDifference = epgEntity.timeStop - epgEntity.timeStart
        val progress = currentServerTime - epgEntity.timeStart

        // Returns null for a program with zero or negative length, for one that has not yet
        // started, and for one that is already past its end.
        if (timeDifference <= 0) {
            return null
        }

        if (progress <= 0) {
            return null
        }

        // The multiplication is done in Long and the result is truncated. For example, start 1000,
        // stop 3000 and now 1999 give 999 * 100 / 2000 = 49.
        val percentage = (progress * 100 / (timeDifference)).toInt()

        if (percentage > 100) {
            return null
        }

        return percentage
    }

    fun getProgramTime(time: Long, timeDiff: Long, tz: Int, timeStrategy: TimeStrategy): String {
        val timeFormatter = SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH)
        val date = when (timeStrategy) {
            TimeStrategy.User -> {
                TimeUtil.getCalendar(timeDiff, tz, time, timeStrategy).time
            }
            TimeStrategy.Server -> {
                // For the Server strategy, the tz offset is subtracted before the formatter
                // renders the date in its default time zone.
                Date(time - TimeUtil.getTzOffset(tz))
            }
        }

        return timeFormatter.format(date)
    }

    fun getTimeLeft(end: Long, timeDiff: Long, isCurrent: Boolean, tz: Int, timeStrategy: TimeStrategy): TimeLeftData? {
        if (isCurrent) {
            val epgLeftTime = end - TimeUtil.getCurrentTime(timeDiff, tz, timeStrategy)
            // Hours and minutes are truncated. For example, 5,400,000 ms left gives 1 hour and 90
            // % 60 = 30 minutes. Once the end has passed, both values come out negative.
            val hours = TimeUnit.MILLISECONDS.toHours(epgLeftTime).toInt()
            val minutes = TimeUnit.MILLISECONDS.toMinutes(epgLeftTime).toInt() % 60

            return TimeLeftData(
                hours = hours,
                minutes = minutes,
            )
        }

        return null
    }

    fun isDaysValid(epgList: List<EpgEntity>, timeDiff: Long, tz: Int, dayArchive: Int, timeStrategy: TimeStrategy): Boolean {
        // The range is inclusive, from dayArchive days back to four days ahead. A dayArchive of 2
        // checks 7 days.
        val daysOfWeek = -dayArchive..4
        val currentTime = TimeUtil.getCurrentTime(timeDiff, tz, timeStrategy)

        for (i in daysOfWeek) {
            val time = currentTime + i * DAY_IN_TIME_STAMP
            val dayEndTimestamp = TimeUtil.getDayEndTimestamp(time, tz)
            val dayStart = TimeUtil.getStartOfDayTimestamp(time, tz)
            // An entry is kept if it overlaps the day at all, so a program crossing midnight
            // counts toward both days.
            val dayEpgList = epgList.filter { it.timeStop > dayStart && it.timeStart < dayEndTimestamp }

            if (!EpgUtils.isValidDailyEpg(
                    epgList = dayEpgList,
                    timeDiff = timeDiff,
                    tz = tz,
                    timeStrategy = timeStrategy,
                    dayStart = dayStart,
                    dayEnd = dayEndTimestamp,
                )
            ) {
                return false
            }
        }

        return true
    }

    fun getDateFromEpgTimeStart(timestamp: Long): String {
        val date = Date(timestamp)

        // Uses the device's default locale and time zone rather than tz.
        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        return sdf.format(date)
    }
}
