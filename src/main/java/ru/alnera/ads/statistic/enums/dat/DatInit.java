/*
 * Marks an initialization as in progress, succeeded or failed, each with a Russian label exposed
 * through getValue.
 */
package ru.alnera.ads.statistic.enums.dat;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DatInit {
    PROCESS("Процесс"),
    SUCCESS("Успешно"),
    ERROR("Ошибка");

    /**
     * Filled once at class load; getEntries returns it unchanged.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    DatInit(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<DatInit> getEntries() {
        return $ENTRIES;
    }
}
