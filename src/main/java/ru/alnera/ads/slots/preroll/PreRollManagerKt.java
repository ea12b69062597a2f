package ru.alnera.ads.slots.preroll;

import org.jetbrains.annotations.NotNull;

/**
 * Pre-roll constants: the timer ticks every 1000 ms, once per second.
 */
public final class PreRollManagerKt {
    /** Интервал таймера пре-ролла */
    private static final long PREROLL_LENGTH_TIMER_INTERVAL = 1000L;

    //Tag for PreRollManager logging
    @NotNull
    private static final String PRE_ROLL_TAG = "ads_PRE_roll_manager";
}
