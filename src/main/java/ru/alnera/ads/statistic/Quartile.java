/*
 * Lists four playback progress points, at 25, 50, 75 and 100 percent, each paired with a Russian
 * label that getField returns.
 */
package ru.alnera.ads.statistic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Quartile {

    FIRST("досмотр 25%"),
    MIDPOINT("досмотр 50%"),
    THIRD("досмотр 75%"),
    END("досмотр 100%");

    /**
     * Built once from values(), so getEntries returns the constants in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String field;

    Quartile(String field) {
        this.field = field;
    }

    @NotNull
    public final String getField() {
        return field;
    }

    @NotNull
    public static EnumEntries<Quartile> getEntries() {
        return $ENTRIES;
    }
}
