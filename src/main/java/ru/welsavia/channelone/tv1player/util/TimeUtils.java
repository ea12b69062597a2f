/*
 * Static helpers for converting and formatting times, where every formatted string uses the fixed
 * LOCALE_RU rather than the device locale.
 */
package ru.welsavia.channelone.tv1player.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {

    /**
     * Other formatters such as LogHelper use it too, so their numbers look the same on every
     * device.
     */
    public static final Locale LOCALE_RU = new Locale("ru", "RU");

    private TimeUtils() {
    }

    public static Date getUTCdatetimeAsDate() {
        // The Date is the current instant, and the UTC zone changes only the Calendar's fields,
        // not the value returned.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
    }

    public static double msToSeconds(double ms) {
        return ms / 1000;
    }

    public static double secondsToMs(double seconds) {
        return seconds * 1000;
    }

    /**
     * A wall-clock timestamp in milliseconds as local date and time, e.g. "05.03.2024 18:30:00".
     */
    public static String getFormattedDate(long timestampMs) {
        // The formatter uses the device's default time zone.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", LOCALE_RU).format(new Date(timestampMs));
    }

    /**
     * A duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on: 125000 gives "2:05".
     */
    public static String getFormattedTime(int durationMs) {
        // Negative durations count as zero, and integer division drops leftover milliseconds:
        // 3725999 gives 3725 s, then 1 h, 2 min and 5 s, so "1:02:05".
        int totalSeconds = Math.max(durationMs, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;
        return hours > 0 ? String.format(LOCALE_RU, "%d:%02d:%02d", hours, minutes, seconds)
                         : String.format(LOCALE_RU, "%d:%02d", minutes, seconds);
    }
}
