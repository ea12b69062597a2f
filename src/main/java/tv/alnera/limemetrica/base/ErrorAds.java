/*
 * Two ad error kinds, LoadError and WatchError, each exposing a fixed label through getValue.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ErrorAds {
    LoadError("ошибка загрузки"),
    WatchError("ошибка показа");

    /**
     * Single shared list of both kinds, created at class load and returned unchanged by
     * getEntries.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    ErrorAds(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<ErrorAds> getEntries() {
        return $ENTRIES;
    }
}
