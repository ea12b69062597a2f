/*
 * Two channel layouts, Tiles and List, each exposing a fixed label through getValue.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ChannelDisplay {
    Tiles("плитка"),
    List("список");

    /**
     * Created once at class load, so getEntries returns the same list with Tiles first and List
     * second.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    ChannelDisplay(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<ChannelDisplay> getEntries() {
        return $ENTRIES;
    }
}
