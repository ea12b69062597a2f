/*
 * Three source locations, each with a Russian label exposed by getValue, plus getEntries for
 * iterating over all of them in declaration order.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum RateAppSourceCall {
    PROFILE("профиль"),
    SIDEBAR("сайдбар"),
    OFFER_RATE("предложение оценить");

    private static final EnumEntries<RateAppSourceCall> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    /**
     * Constant names are upper case with underscores while labels are free text, so name() and
     * getValue differ for every entry.
     */
    RateAppSourceCall(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<RateAppSourceCall> getEntries() {
        return $ENTRIES;
    }
}
