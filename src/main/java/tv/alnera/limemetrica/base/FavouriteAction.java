/*
 * Two favourite actions, Add and Delete, each mapped to a fixed label read through getValue.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum FavouriteAction {
    Add("добавить"),
    Delete("удалить");

    /**
     * Created at class load, and getEntries hands out this one list with Add first.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    FavouriteAction(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<FavouriteAction> getEntries() {
        return $ENTRIES;
    }
}
