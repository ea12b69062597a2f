/*
 * Three font sizes declared from smallest to largest, so ordinal order follows size, each with a
 * fixed label.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum FontSize {
    Small("маленький"),
    Middle("средний"),
    Large("большой");

    /**
     * Cached once, and getEntries returns Small, Middle, Large in that order on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    FontSize(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<FontSize> getEntries() {
        return $ENTRIES;
    }
}
