/*
 * Two foreign stream kinds, ForeignPlayer and ForeignUrl, each paired with a fixed label that
 * getValue returns.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ForeignStream {
    ForeignPlayer("внешний плеер"),
    ForeignUrl("внешний видеопоток");

    /**
     * Built once from values() at class load, so getEntries reuses one list instead of copying an
     * array.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    ForeignStream(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<ForeignStream> getEntries() {
        return $ENTRIES;
    }
}
