/*
 * Converts epoch-millisecond timestamps into day boundaries, hour offsets and display text, using
 * zones built from a whole-hour GMT offset. The day-bound functions first take the current moment
 * from getCurrentTime. That moment is the system clock minus a caller-supplied timeDiff. They then
 * snap it to midnight or to the last instant of that day in the zone that getZoneId builds.
 */
package alnera.ru.common.domain.utils

import java.sql.Time
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Kept as a Long (86,400,000 ms) so sums with epoch milliseconds stay in Long arithmetic.
 */
private const val MS_IN_DAY = 1000 * 60 * 60 * 24L

private const val ONE_HOUR_IN_MS = 1000 * 60 * 60

private const val ONE_SECOND_IN_MS = 1000

object TimeUtil {

    /**
     * Both ends are shown in the device's default zone, not a tz offset, and the weekday name
     * comes from the default locale with only its first letter capitalised, giving text shaped
     * like "<Weekday>, dd.MM, HH:mm - HH:mm".
     */
    fun getEpgDescriptionFullTime(timeStart: Long, timeEnd: Long): String {
        val locale = Locale.getDefault()
        val zoneId = ZoneId.systemDefault()
        val dateStart = Instant.ofEpochMilli(timeStart).atZone(zoneId)
        val dateEnd = Instant.ofEpochMilli(timeEnd).atZone(zoneId)

        val dayFormat = DateTimeFormatter.ofPattern("eeee, dd.MM", locale)
        val timeFormat = DateTimeFormatter.ofPattern("HH:mm", locale)

        val day = dateStart.format(dayFormat).replaceFirstChar { it.uppercase() }
        val time = "${dateStart.format(timeFormat)} - ${dateEnd.format(timeFormat)}"

        return "$day, $time"
    }

    fun getCurrentDayStartTimestamp(
        timeDiff: Long = 0L,
        tz: Int,
        timeStrategy: TimeStrategy
    ): Long {
        return getStartOfDayTimestamp(getCurrentTime(timeDiff, tz, timeStrategy), tz)
    }

    fun getCurrentDayEndTimestamp(timeDiff: Long = 0L, tz: Int, timeStrategy: TimeStrategy): Long {
        return getDayEndTimestamp(getCurrentTime(timeDiff, tz, timeStrategy), tz)
    }

    fun getNextDayEndTimestamp(timeDiff: Long = 0L, tz: Int, timeStrategy: TimeStrategy): Long {
        // Adding a full 24 hours before taking the day end gives tomorrow's last instant in the tz
        // zone.
        return getDayEndTimestamp(getCurrentTime(timeDiff, tz, timeStrategy) + MS_IN_DAY, tz)
    }

    fun getStartOfDayTimestamp(timeOfDay: Long, tz: Int): Long {
        val zoneId = getZoneId(tz)

        return Instant.ofEpochMilli(timeOfDay)
            .atZone(zoneId)
            .toLocalDate()
            .atStartOfDay(zoneId)
            .toInstant()
            .toEpochMilli()
    }

    /**
     * Builds IDs such as "GMT+3" or "GMT-5", and zero gives "GMT+0"; an offset that ZoneId.of
     * rejects, such as 19 hours, falls back to GMT+3.
     */
    private fun getZoneId(tz: Int): ZoneId {
        return try {
            ZoneId.of(
                "GMT" + (if (tz < 0) "" else "+") + tz
            )
        } catch (e: Exception) {
            ZoneId.of("GMT+3")
        }
    }

    fun getDayEndTimestamp(timeOfDay: Long, tz: Int): Long {
        val zoneId = getZoneId(tz)

        // The nanosecond value 999999999 is cut to millisecond precision, so the result lands on
        // .999 ms, one millisecond before the next midnight.
        return Instant.ofEpochMilli(timeOfDay)
            .atZone(zoneId)
            .toLocalDate()
            .atTime(23, 59, 59, 999999999) // end of day
            .atZone(zoneId)
            .toInstant()
            .toEpochMilli()
    }

    fun getTzOffset(channelTz: Int): Long {
        // The float difference is truncated toward zero, so a device at +5:30 with channelTz 3
        // gives 2.5, then 2, then 7,200,000 ms.
        val tzDiff = getTzDiff(channelTz).toLong()
        return tzDiff * 60L * 60L * 1000L
    }

    fun getTzDiff(channelTz: Int): Float {
        // rawOffset excludes daylight saving, unlike getUserTimeZoneInHour, so the two can differ
        // by an hour while daylight saving is in effect.
        return TimeZone.getDefault().rawOffset.toFloat() / 60 / 60 / 1000 - channelTz
    }

    fun getCurrentTime(
        timeDiff: Long = 0L,
        tz: Int = getUserTimeZoneInHour(),
        timeStrategy: TimeStrategy = TimeStrategy.Server,
    ): Long {
        // Both strategies read the same system clock, and the result is shifted back by timeDiff;
        // for example, a clock of 10,000 with a timeDiff of 500 gives 9,500.
        val currentTimeInMs = when (timeStrategy) {
            TimeStrategy.User -> System.currentTimeMillis()
            TimeStrategy.Server -> System.currentTimeMillis()
        }
        return currentTimeInMs - timeDiff
    }

    fun getUserTimeZoneInHour(): Int {
        // Includes daylight saving at the current moment, and integer division drops partial
        // hours, so +5:30 yields 5.
        return TimeZone.getDefault().getOffset(Date().time) / ONE_HOUR_IN_MS
    }

    fun getCalendar(
        timeDiff: Long,
        tz: Int,
        timeOfDay: Long = getCurrentTime(timeDiff, tz, TimeStrategy.Server),
        timeStrategy: TimeStrategy,
    ): Calendar {
        val calendar = Calendar.getInstance()
        // The default timeOfDay is already reduced by timeDiff, so User adds it back and yields
        // the raw clock, while Server keeps the shifted time.
        val time = when (timeStrategy) {
            TimeStrategy.User -> Time(timeOfDay + timeDiff)
            TimeStrategy.Server -> Time(timeOfDay)
        }
        calendar.time = time
        return calendar
    }

    fun hasBeenDay(beginDate: Long, timeDiff: Long = 0L): Boolean {
        // beginDate is in seconds and is converted to ms; for example, a beginDate of 1,000
        // becomes true once the shifted clock reaches 87,400,000 ms.
        return System.currentTimeMillis() - timeDiff >= (beginDate * ONE_SECOND_IN_MS) + MS_IN_DAY
    }

    enum class TimeStrategy {
        User,
        Server
    }
}
