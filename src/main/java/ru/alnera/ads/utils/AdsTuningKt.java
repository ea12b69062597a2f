/*
 * Holds ad tuning constants: a zero pre-roll length, a no-limit marker that is always null, and a
 * 0.3 volume cap.
 */
package ru.alnera.ads.utils;

import org.jetbrains.annotations.Nullable;

public final class AdsTuningKt {
    public static final long MAX_PREROLL_LENGTH_BLOCKED = 0L;
    @Nullable
    private static final Void MAX_PREROLL_LENGTH_NO_LIMIT = null;

    public static final float MAX_VOLUME = 0.3F;

    @Nullable
    public static final Void getMAX_PREROLL_LENGTH_NO_LIMIT() {
        return MAX_PREROLL_LENGTH_NO_LIMIT;
    }
}
