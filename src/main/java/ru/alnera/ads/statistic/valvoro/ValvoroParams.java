/*
 * Holds running counts of ad requests and creatives in static fields, so every caller shares one
 * pair of values through INSTANCE.
 */
package ru.alnera.ads.statistic.valvoro;

import org.jetbrains.annotations.NotNull;

public final class ValvoroParams {
    private static int creativeNum;
    private static int adRequestNum;

    /**
     * After a reset to zero, the next increment of either counter returns 1.
     */
    public final void dropValues() {
        creativeNum = 0;
        adRequestNum = 0;
    }

    public final int getAdRequestNum() {
        return adRequestNum;
    }

    public final int getCreativeNum() {
        return creativeNum;
    }

    /**
     * Pre-increments and returns the new value: a count of 4 becomes 5, and 5 is returned.
     */
    public final int incrementAdRequestNum$android_ads_rustatRelease() {
        return ++adRequestNum;
    }

    public final int incrementCreativeNum$android_ads_rustatRelease() {
        return ++creativeNum;
    }

    private ValvoroParams() {
    }

    @NotNull
    public static final ValvoroParams INSTANCE = new ValvoroParams();
}
