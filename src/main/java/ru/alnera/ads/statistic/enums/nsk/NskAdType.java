/*
 * Separates pre-roll from mid-roll ads with the same labels as DatAdType; getValue returns each
 * label.
 */
package ru.alnera.ads.statistic.enums.nsk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum NskAdType {
    PRE_ROLL("Преролл"),
    MID_ROLL("Мидролл");

    /**
     * Built once from values(), so PRE_ROLL comes first in getEntries.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    NskAdType(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<NskAdType> getEntries() {
        return $ENTRIES;
    }
}
