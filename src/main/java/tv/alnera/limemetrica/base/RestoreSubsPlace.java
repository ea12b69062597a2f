/*
 * Two places, Window and SubsList, each mapped to a Russian label via getValue, with getEntries
 * listing both.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum RestoreSubsPlace {
    Window("окно"),
    SubsList("список подписок");

    /**
     * Created once at class load from values(); Window comes first and SubsList second, matching
     * ordinals 0 and 1.
     */
    private static final EnumEntries<RestoreSubsPlace> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    RestoreSubsPlace(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<RestoreSubsPlace> getEntries() {
        return $ENTRIES;
    }
}
