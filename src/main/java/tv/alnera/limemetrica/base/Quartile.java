/*
 * Gives four progress points, 25%, 50%, 75% and 100%, a Russian label each, read through getValue.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Quartile {
    FirstQuartile("досмотр 25%"),
    MidQuartile("досмотр 50%"),
    ThirdQuartile("досмотр 75%"),
    CompleteQuartile("досмотр 100%");

    /**
     * Order comes from declaration via values(), so a caller walking getEntries sees 25, 50, 75
     * and 100 in turn; reordering the constants would change that.
     */
    private static final EnumEntries<Quartile> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    Quartile(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<Quartile> getEntries() {
        return $ENTRIES;
    }
}
