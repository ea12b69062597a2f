/*
 * Time helpers for guide entries whose times are Unix seconds held as strings. They check whether
 * a window is still open or running now, measure spans in milliseconds, format times as HH:mm with
 * an offset, and report the device's UTC offset in hours. Minute values passed as strings are
 * multiplied by 60000 before any comparison with the system clock.
 */
package alnera.ru.mathlibrary;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeEpg {

    /**
     * An offset in milliseconds, used instead of the computed one when itMyTV is true; 10800000 ms
     * is three hours.
     */
    private static Integer time_zone = 10800000;

    public static boolean checkValidate(String timeCurrent, String duration) {
        boolean valid = false;
        try {
            // True while now is before start plus duration minutes: 1000 and 5 give a limit of
            // 1300000 ms. Input that cannot be parsed gives false.
            valid = (System.currentTimeMillis() < Long.parseLong(timeCurrent) * 1000 + Long.parseLong(duration) * 60 * 1000);
        } catch (Exception e) {
        }
        return valid;
    }

    public static boolean itIsCurrentTimeProgram(String nowTime, String finTime, String duration) {
        if (nowTime == null | finTime == null) {
            return false;
        } else {
            try {
                long now = System.currentTimeMillis();
                long nowPr = Long.parseLong(nowTime) * 1000 + Long.parseLong(duration) * 60 * 1000;
                // Both ends are shifted by the same number of minutes, so the test is start+shift
                // <= now <= end+shift.
                long finPr = Long.parseLong(finTime) * 1000 + Long.parseLong(duration) * 60 * 1000;

                boolean isNow = nowPr <= now;
                boolean isFin = now <= finPr;

                return isNow & isFin;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static long getDuration(String start, String finish, String timezone) {
        long curTime = Long.parseLong(start) * 1000;
        long finTime = Long.parseLong(finish) * 1000;
        // The span in milliseconds plus one: start 100 and finish 160 give 60001.
        return finTime - curTime + 1;
    }

    public static long getCurrent(String start, String timezone) {
        long curTime = Long.parseLong(start) * 1000 + Long.parseLong(timezone) * 60 * 1000;
        return System.currentTimeMillis() - curTime + 1;
    }

    public static String getTimeTeleprogramm(String start, String finish, String timestamp, String message, boolean itMyTV){
        String first = timeStampToString(start, "HH:mm", timestamp, message, itMyTV);
        String second = timeStampToString(finish, "HH:mm", timestamp, message, itMyTV);

        return first + " - " + second;
  }
        public static String timeStampToString(String stringDate, String fDate, String timestamp, String message, boolean itMyTV){

            // The offset is the hour part of timestamp plus message minutes rounded down to a
            // multiple of 5; "3:…" and "17" give 10800000 + 900000 = 11700000 ms. Non-numeric
            // input throws NumberFormatException.
            double timeH = Double.parseDouble(timestamp.split(":")[0]);
            double timeM = (Integer.parseInt(message)/5)*5*1000*60;
            int offsetTime = (int) (timeH * 60 * 60 * 1000 + timeM);
            if (itMyTV)
                offsetTime = time_zone;

            Long timestampLong = Long.parseLong(stringDate)*1000 + offsetTime;
            Timestamp stamp = new Timestamp(timestampLong);
            Date date = new Date(stamp.getTime());
            SimpleDateFormat format = new SimpleDateFormat(fDate);
            // Formatting in GMT keeps the device's zone out of the result, so only the added
            // offset shifts the time.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));

            return format.format(date);
        }

    public static boolean itIsFullLower(String timeCurrent) {
        if (timeCurrent == null) return false;
        boolean valid = false;

        // Unlike the other checks, this throws NumberFormatException on non-numeric input.
        long end = Long.parseLong(timeCurrent)*1000;
        long current = System.currentTimeMillis();

        valid = current <= end;
        return valid;
    }

    public static String getTimeZone(){
        String gmtTimeZone = "3";
        try {
            TimeZone timeZone = TimeZone.getDefault();
            int timeOffset = timeZone.getOffset(new Date().getTime());
            double ngTimeZone = (double) ((double) timeOffset / (60 * 60 * 1000));
            int decTimeZone = timeZone.getOffset(new Date().getTime()) / (60 * 60 * 1000);
            double ngFTimeZoneD = ngTimeZone - decTimeZone;

            // A fractional offset comes back as a decimal, so +5:30 gives "5.5", while a whole
            // offset gives an integer such as "3". If anything throws, the result is "3".
            if (ngFTimeZoneD != 0) {
                double postfixTimeZone = decTimeZone + ngFTimeZoneD;
                gmtTimeZone = String.valueOf(postfixTimeZone);
            } else {
                gmtTimeZone = String.valueOf(decTimeZone);
            }

        } catch (Exception e) {
        }

        return gmtTimeZone;
    }


    public static String getMinutesTimeZone(String timeCurrent){
        try {
            // Whole minutes elapsed since timeCurrent seconds, truncated; returns "0" if
            // timeCurrent cannot be parsed.
            long currentTime = System.currentTimeMillis()/1000 - Long.parseLong(timeCurrent);
            return String.valueOf(currentTime/60);
        }catch (Exception e){
            return "0";
        }
    }

}
