/*
 * Three actions, Open, GoToChannel and EnableNotification, each paired with a Russian label
 * through getValue; getEntries lists all three.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum TvProgramAction {
    /**
     * Its label is the same string as Report.Open, so the two enums give identical getValue
     * results for their Open constants.
     */
    Open("открыть"),
    GoToChannel("перейти на канал"),
    EnableNotification("включить уведомление");

    private static final EnumEntries<TvProgramAction> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    TvProgramAction(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<TvProgramAction> getEntries() {
        return $ENTRIES;
    }
}
