/*
 * Tells the two billing providers, Google and Huawei, apart by lowercase text labels returned from
 * getValue.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Billing {
    Google("google"),
    Huawei("huawei");

    /**
     * Cached once, so getEntries returns the same two-element list on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    Billing(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<Billing> getEntries() {
        return $ENTRIES;
    }
}
