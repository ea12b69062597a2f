/*
 * Six sidebar actions, each paired with a Russian label exposed through getValue, with getEntries
 * giving the full set in declaration order.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SideBarEvent {
    PURCHASE_SCREEN("экран подписки"),
    SUPPORT("написать в поддержку"),
    RATE("оценить приложение"),
    SETTINGS("настройки"),
    SHARE("поделиться"),
    TELEGRAM("телеграм-канал");

    /**
     * Initialised once from values(), holding PURCHASE_SCREEN through TELEGRAM; appending a
     * constant at the end keeps existing ordinals, while inserting one in the middle shifts them.
     */
    private static final EnumEntries<SideBarEvent> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    SideBarEvent(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<SideBarEvent> getEntries() {
        return $ENTRIES;
    }
}
