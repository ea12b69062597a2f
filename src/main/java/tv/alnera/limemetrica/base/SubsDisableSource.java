/*
 * Two places, ScreenSubs and UserProfile, each bound to a Russian label through getValue;
 * getEntries exposes both in declaration order.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SubsDisableSource {
    /**
     * This label is the same string as SideBarEvent.PURCHASE_SCREEN, so matching on getValue alone
     * cannot tell which enum produced it.
     */
    ScreenSubs("экран подписки"),
    UserProfile("профиль пользователя");

    private static final EnumEntries<SubsDisableSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    SubsDisableSource(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<SubsDisableSource> getEntries() {
        return $ENTRIES;
    }
}
