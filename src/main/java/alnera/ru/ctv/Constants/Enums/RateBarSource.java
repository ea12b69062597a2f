/*
 * Defines two constants, SIDEBAR and OFFER, each with a Russian label returned by toString, and a
 * single cached EnumEntries list holding both.
 */
package alnera.ru.ctv.Constants.Enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum RateBarSource {
    SIDEBAR("сайдбар"),
    OFFER("предложение оценить");

    private static final EnumEntries<RateBarSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String value;

    RateBarSource(String value) {
        this.value = value;
    }

    @NotNull
    @Override
    public String toString() {
        // This returns the label, for example the Russian label of SIDEBAR, rather than the word
        // SIDEBAR.
        return value;
    }

    @NotNull
    public static EnumEntries<RateBarSource> getEntries() {
        return $ENTRIES;
    }
}
