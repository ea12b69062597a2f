/*
 * Two actions, Open and Send, each bound to a Russian label returned by getValue; getEntries
 * exposes both in declaration order.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Report {
    Open("открыть"),
    Send("отправить");

    private static final EnumEntries<Report> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    /**
     * Called only with literals here, so the non-null contract on value holds for both constants.
     */
    Report(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<Report> getEntries() {
        return $ENTRIES;
    }
}
