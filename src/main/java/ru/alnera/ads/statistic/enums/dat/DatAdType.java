/*
 * Distinguishes pre-roll from mid-roll ads; each constant holds a Russian label that getValue
 * returns.
 */
package ru.alnera.ads.statistic.enums.dat;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DatAdType {
    PRE_ROLL("Преролл"),
    MID_ROLL("Мидролл");

    /**
     * Built once from values(), keeping declaration order with PRE_ROLL first.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    DatAdType(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<DatAdType> getEntries() {
        return $ENTRIES;
    }
}
