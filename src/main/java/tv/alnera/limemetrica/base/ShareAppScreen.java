/*
 * Three screens, Player, SideBar and Profile, each with a Russian label read through getValue;
 * getEntries returns them in declaration order.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ShareAppScreen {
    Player("плеер"),
    SideBar("сайдбар"),
    Profile("профиль");

    private static final EnumEntries<ShareAppScreen> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    /**
     * The label is fixed per constant at construction, and no method here maps a label back to its
     * constant.
     */
    ShareAppScreen(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<ShareAppScreen> getEntries() {
        return $ENTRIES;
    }
}
