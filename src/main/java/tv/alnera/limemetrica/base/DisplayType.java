/*
 * Two display types whose constant names, VIDEO and CHROMECAST, are upper case unlike the
 * neighbouring enums, each with a fixed label.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DisplayType {
    VIDEO("видео"),
    CHROMECAST("канал");

    /**
     * Cached once from values(), so getEntries never allocates and keeps VIDEO before CHROMECAST.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    DisplayType(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<DisplayType> getEntries() {
        return $ENTRIES;
    }
}
