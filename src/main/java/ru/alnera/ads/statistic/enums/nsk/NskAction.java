/*
 * Enumerates the same five ad events with the same Russian labels as DatAction: block and creative
 * start and end, plus ad click.
 */
package ru.alnera.ads.statistic.enums.nsk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum NskAction {
    BLOCK_START("Начало блока"),
    BLOCK_END("Конец блока"),
    CREATIVE_START("Начало креатива"),
    CREATIVE_END("Конец креатива"),
    ADVERT_CLICK("Клик по рекламе");

    /**
     * Created once from values(); getEntries returns this list in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    NskAction(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<NskAction> getEntries() {
        return $ENTRIES;
    }
}
