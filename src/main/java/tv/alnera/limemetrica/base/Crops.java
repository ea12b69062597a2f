/*
 * Two crop modes, OnFull and OnHeight, each carrying a fixed label read through getValue.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Crops {
    OnFull("растянуть"),
    OnHeight("по высоте");

    /**
     * Created at class initialization, and getEntries returns this same two-element list every
     * time.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    Crops(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<Crops> getEntries() {
        return $ENTRIES;
    }
}
