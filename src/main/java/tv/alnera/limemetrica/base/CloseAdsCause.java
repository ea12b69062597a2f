/*
 * Three ad-closing causes with fixed labels. RemoveAds carries an English label while Close and
 * Timeout carry Russian ones.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum CloseAdsCause {
    RemoveAds("disable ads"),
    Close("закрыть"),
    Timeout("таймаут");

    /**
     * Shared list of the three causes in declaration order, built once and returned as-is by
     * getEntries.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    CloseAdsCause(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<CloseAdsCause> getEntries() {
        return $ENTRIES;
    }
}
