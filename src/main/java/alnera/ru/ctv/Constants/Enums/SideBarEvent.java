package alnera.ru.ctv.Constants.Enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SideBarEvent {
    PURCHASE_SCREEN("экран подписки"),
    SUPPORT("написать в поддержку"),
    KIDS("детский режим"),
    RATE("оценить приложение"),
    SETTINGS("настройки"),
    SHARE("поделиться"),
    TELEGRAM("телеграм-канал"),
    COPYRIGHT("правообладатели");

    private static final EnumEntries<SideBarEvent> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String value;

    SideBarEvent(String value) {
        this.value = value;
    }

    @NotNull
    @Override
    public String toString() {
        // Because toString is overridden, logging or concatenating a constant shows its label;
        // name() keeps the identifier.
        return value;
    }

    @NotNull
    public static EnumEntries<SideBarEvent> getEntries() {
        return $ENTRIES;
    }
}
