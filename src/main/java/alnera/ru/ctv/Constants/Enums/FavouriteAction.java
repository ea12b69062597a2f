/*
 * Defines two constants, ADD and DEL, each carrying a Russian label that toString returns in place
 * of the constant name.
 */
package alnera.ru.ctv.Constants.Enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum FavouriteAction {
    ADD("добавить"),
    DEL("удалить");

    /**
     * Built once from values(), which copies its array on every call, so getEntries returns the
     * same immutable list each time.
     */
    private static final EnumEntries<FavouriteAction> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String value;

    FavouriteAction(String value) {
        this.value = value;
    }

    @NotNull
    @Override
    public String toString() {
        return value;
    }

    @NotNull
    public static EnumEntries<FavouriteAction> getEntries() {
        return $ENTRIES;
    }
}
