/*
 * Reports how long viewing took to start, rounded down to half-second steps, as one LimeMetrica
 * event.
 */
package alnera.ru.ctv.Statitics;

import java.util.HashMap;

import tv.alnera.limemetrica.LimeMetrica;

public class StartWatchDelayStatistic {
    private static double getSecondsDelay(long delayMills1, long delayMills2) {
        final long durationMills = delayMills2 - delayMills1;

        if (durationMills < 0) {
            return -1d;
        }

        // Integer division truncates: a 1299 ms duration gives counter 2, so 1.0 s is reported.
        final int counter = (int) (durationMills / 500); //0.5 sec = 500 mills

        return counter * 0.5d;
    }

    public static void sendStartWatchDelay(long delayMills1, long delayMills2) {
        // A start time of exactly 1 sends nothing; a negative duration yields -1 and the check
        // below drops it.
        if (delayMills1 != 1) {
            try {
                double result = getSecondsDelay(delayMills1, delayMills2);
                HashMap<String, Object> params = new HashMap<>();
                params.put("время старта", String.valueOf(result));

                if (result >= 0) {
                    LimeMetrica.reportEvent("Задержка старта просмотра", params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
