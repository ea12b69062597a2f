/*
 * Marks an initialization as in progress, succeeded or failed, matching DatInit, with each Russian
 * label available through getValue.
 */
package ru.alnera.ads.statistic.enums.nsk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum NskInit {
    PROCESS("Процесс"),
    SUCCESS("Успешно"),
    ERROR("Ошибка");

    /**
     * Filled once at class load; getEntries returns it unchanged.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    NskInit(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<NskInit> getEntries() {
        return $ENTRIES;
    }
}
