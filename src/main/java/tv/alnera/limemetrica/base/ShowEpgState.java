/*
 * Four states, ArchiveAvailable, ArchiveNotAvailable, NotEpg and NoResponseReceived, each with a
 * Russian label through getValue; getEntries lists them in that order.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ShowEpgState {
    ArchiveAvailable("с архивом"),
    ArchiveNotAvailable("без архива"),
    NotEpg("отсутствует"),
    NoResponseReceived("не загрузили");

    private static final EnumEntries<ShowEpgState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    /**
     * All four labels differ from one another, so getValue alone is enough to tell the states
     * apart.
     */
    ShowEpgState(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<ShowEpgState> getEntries() {
        return $ENTRIES;
    }
}
